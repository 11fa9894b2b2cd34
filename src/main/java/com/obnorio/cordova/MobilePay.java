/*
 * Cordova plugin that takes a card payment on a payment terminal and reports its progress to
 * JavaScript through one callback. execute hands the work to a background thread. startPayement
 * then builds a terminal object for the requested protocol, attaches a listener, initialises the
 * terminal and debits the amount. Messages, tickets and most errors go out as results that keep
 * the callback open, and the debit outcome is the final success. Every payload is a JSON string
 * that shares the isInit flag, and tickets also carry the current uuidTransaction.
 */
package com.obnorio.cordova;

import com.obnorio.phacaisse.IPhaCaisse;
import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.concert.PhaCaisseConcertImpl;
import com.obnorio.phacaisse.concert.ProtocoleConcertConstants;
import com.obnorio.phacaisse.concert.commands.ConcertPinPanTicket;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTicket;
import com.obnorio.phacaisse.concert.transport.PhaCaisseConcertTransport;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.PhaCaisseOffizzyImpl;
import com.obnorio.phacaisse.offizzy.transport.PhaCaisseTransportOffizzy;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.TypeAuthorisation;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePay extends CordovaPlugin {

    public static final String TAG = "MobilePayService";
    /**
     * Action name the JavaScript side must pass; any other action makes execute return false.
     */
    private static final String START_PAYEMENT = "startPayement";
    /**
     * Used only as a JSON key, set to true, in errors raised when the debit fails.
     */
    private static final String PRINT_TICKET = "printTicket";

    /**
     * Port paired with ipServeur for the Offizzy transport; DISPAY uses the Concert default port
     * instead.
     */
    private static final Integer MMR_PORT = 10092;

    private static final String UUID_TRANSACTION = "uuidTransaction";
    /**
     * Asset directory whose every file is opened as a certificate stream for Offizzy.
     */
    public static final String PATH_CERTIFACATES_SERVEUR = "www/certificates/serveur";

    private IPhaCaisse<String> phaCaisse;
    /**
     * Replaced on every execute call, so listener output from a running payment goes to the most
     * recent callback.
     */
    private CallbackContext myCallbackContext;
    /**
     * Copied into every payload as "initialized"; it reflects the last init attempt.
     */
    private boolean isInit = false;
    /**
     * Regenerated just before each debit so tickets and print-ticket errors from that debit share
     * one id.
     */
    private UUID uuidTransaction = UUID.randomUUID();
    /**
     * Filled only for Offizzy, and passed to both its init and its debit.
     */
    private List<BufferedInputStream> certificates = new ArrayList<>();
    public static final String IS_COMPLETED = "completed";
    public static final String IS_INITIALIZED = "initialized";
    public static final String MESSAGE = "message";
    private static final String IS_TICKET = "isTicket";
    private static final String TICKET = "ticket";
    private static final String TYPE_TICKET = "typeTicket";
    private static final String CONTENU_TICKET = "contenuTicket";

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        this.myCallbackContext = callbackContext;

        if (action.equals(START_PAYEMENT)) {
            // The payment runs on Cordova's thread pool because init and debit talk to the network
            // and would otherwise block the calling thread.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        startPayement(args.getInt(0), args.getString(1), args.getInt(2), args.getString(3), args.getString(4), args.getString(5), args.getString(6));
                    } catch (Exception e) {
                        // Catches bad or missing arguments and, through ProtocoleCB.valueOf in
                        // startPayement, a protocol name that is not an enum constant.
                        sendError(e.getMessage());
                    }
                }
            });

            return true;
        }

        return false;
    }


    private void startPayement(final int amount, final String codeOperateur, final int numeroLogiquePoste, final String compteCommercant, final String ipServeur, final String ipTpe, final String protocole) {
        // A new terminal object and listener are created on every payment, so each new object
        // is initialised before its debit.
        this.phaCaisse = getPhaCaisse(ProtocoleCB.valueOf(protocole), ipServeur, ipTpe);
        // The listener is attached before init and debit, so anything the terminal object reports
        // during either is forwarded.
        addPhaCaisseListeners(phaCaisse, ProtocoleCB.valueOf(protocole));

        try {
            InitStatus status = initPhaCaisse(numeroLogiquePoste, compteCommercant);
            this.isInit = InitStatus.SUCCESS.equals(status);
        } catch (Exception | Error e) {
            this.isInit = false;
            sendError(e.getMessage());
        }

        if (isInit) {
            try {
                // A fresh id per attempt, so tickets from an earlier payment are not confused with
                // this one.
                this.uuidTransaction = UUID.randomUUID();

                sendPTotalPrice(amount, codeOperateur);
            } catch (PhaCaisseException e) {
                // A failed debit sends two results: first a print-ticket error carrying the
                // transaction id, then a generic error.
                sendPrintTicketError(e.getMessage(), this.uuidTransaction.toString());
                sendError(e.getMessage());
            }
        } else {
            // callbackContext.error closes the callback, unlike sendError.
            myCallbackContext.error(createError("Problème de connexion au TPE, impossible d'envoyer le montant"));
        }
    }

    /**
     * The Offizzy implementation takes the certificate list as an extra argument. Both paths pass
     * TypeAuthorisation.NEVER with zero for the two numeric options.
     */
    private InitStatus initPhaCaisse(int numeroLogiquePoste, String compteCommercant) throws PhaCaisseException {
        if (phaCaisse instanceof PhaCaisseOffizzyImpl) {
            PhaCaisseOffizzyImpl phaCaisseOffizzyImpl = (PhaCaisseOffizzyImpl) phaCaisse;
            return phaCaisseOffizzyImpl.init(numeroLogiquePoste, TypeAuthorisation.NEVER, 0, compteCommercant, 0, certificates);
        }

        return phaCaisse.init(numeroLogiquePoste, TypeAuthorisation.NEVER, 0, compteCommercant, 0);
    }

    private IPhaCaisse<String> getPhaCaisse(final ProtocoleCB protocoleCB, final String ipServeur, final String ipTpe) {
        // DISPAY connects straight to the terminal IP on the Concert default port and ignores
        // ipServeur. Any other protocol goes through ipServeur on MMR_PORT, ignores ipTpe, and
        // reloads the certificates.
        if (ProtocoleCB.DISPAY.equals(protocoleCB)) {
            PhaCaisseConcertImpl phaCaisseConcert = new PhaCaisseConcertImpl(new PhaCaisseConcertTransport());
            phaCaisseConcert.setHost(ipTpe);
            phaCaisseConcert.setPort(ProtocoleConcertConstants.PORT_CONCERT_DEFAUT);
            return phaCaisseConcert;
        }

        PhaCaisseOffizzyImpl phaCaisseOffizzyImpl = new PhaCaisseOffizzyImpl(() -> true, new PhaCaisseTransportOffizzy(ipServeur, MMR_PORT));
        this.certificates = getCertificates();
        // An empty list only reports an error, which keeps the callback open: the implementation
        // is still returned and init is still attempted.
        if (this.certificates.isEmpty()) {
            sendError("Problème de connexion au TPE, impossible de charger les certificats");
        }

        return phaCaisseOffizzyImpl;
    }

    private void addPhaCaisseListeners(IPhaCaisse<String> phaCaisse, final ProtocoleCB protocole) {
        phaCaisse.addListener(new PinPadMsgListener() {
            @Override
            public void onMessage(AbstractPinPadMessage pinPadMessage) {
                // Only the MESSAGE and TICKET types are forwarded; other message types are
                // ignored.
                if (AbstractPinPadMessage.MessageType.MESSAGE.equals(pinPadMessage.getType())) {
                    sendMessage(pinPadMessage.getMessage());
                }

                if (AbstractPinPadMessage.MessageType.TICKET.equals(pinPadMessage.getType())) {
                    TicketCB ticketCB = decodeTicketByProtocole(pinPadMessage, protocole);
                    sendTicket(ticketCB);
                }
            }

            @Override
            public void onError(String error) {
                sendError(error);
            }
        });
    }

    private List<BufferedInputStream> getCertificates() {
        ArrayList<BufferedInputStream> certificates = new ArrayList<>();
        try {
            // If the directory is absent, list gives an empty array, so an empty list is returned
            // and getPhaCaisse reports it.
            String[] files = cordova.getActivity().getAssets().list(PATH_CERTIFACATES_SERVEUR);
            for (int i = 0; i < files.length; i++) {
                BufferedInputStream in = new BufferedInputStream(cordova.getActivity().getAssets().open(PATH_CERTIFACATES_SERVEUR + "/" + files[i]));
                // Marks each stream at its start.
                in.mark(0);
                certificates.add(in);
            }
        } catch (IOException f) {
            // Streams opened before the failure are still returned, so the list can be partial.
            sendError("Problème de connexion au TPE, impossible de charger les certificats");
        }

        return certificates;
    }


    /**
     * The string returned by debit becomes the message of a completed=true success. That is the
     * result that ends the JavaScript callback.
     */
    private void sendPTotalPrice(final int amount, final String codeOperateur) throws PhaCaisseException {
        if (phaCaisse instanceof PhaCaisseOffizzyImpl) {
            myCallbackContext.success(createMessage(true, ((PhaCaisseOffizzyImpl) phaCaisse).debit(amount, codeOperateur, certificates)));
            return;
        }

        myCallbackContext.success(createMessage(true, phaCaisse.debit(amount, codeOperateur)));
    }

    private void sendMessage(final String message) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, createMessage(false, message));
        // Keeping the callback lets later messages, tickets and the final result still reach the
        // same JavaScript callback.
        pluginResult.setKeepCallback(true);
        myCallbackContext.sendPluginResult(pluginResult);
    }

    private void sendError(final String error) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, createError(error));
        pluginResult.setKeepCallback(true);
        myCallbackContext.sendPluginResult(pluginResult);
    }

    private void sendPrintTicketError(final String error, final String uuidTransaction) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, createPrintTicketError(error, uuidTransaction));
        pluginResult.setKeepCallback(true);
        myCallbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Retourne un objet JSON sous forme de String contenant le message et les différentes informations
     */
    private String createMessage(final boolean completed, final String message) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(IS_COMPLETED, completed);
            obj.put(MESSAGE, message);
            obj.put(IS_INITIALIZED, this.isInit);
            obj.put(IS_TICKET, false);
        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }

        return obj.toString();
    }

    /**
     * Unlike createMessage, this payload has no isTicket key.
     */
    private String createError(final String message) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(IS_COMPLETED, false);
            obj.put(MESSAGE, message);
            obj.put(IS_INITIALIZED, this.isInit);
        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }


        return obj.toString();
    }

    private String createPrintTicketError(final String message, final String uuidTransaction) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(IS_COMPLETED, false);
            obj.put(MESSAGE, message);
            obj.put(IS_INITIALIZED, this.isInit);
            obj.put(PRINT_TICKET, true);
            obj.put(UUID_TRANSACTION, uuidTransaction);

        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }


        return obj.toString();
    }

    private void sendTicket(final TicketCB ticketCB) {
        String contenuTicketCB = formatTicket(ticketCB);

        JSONObject obj = new JSONObject();
        try {
            obj.put(IS_COMPLETED, false);
            obj.put(IS_INITIALIZED, this.isInit);
            obj.put(IS_TICKET, true);
            // The ticket is a JSON string nested inside the payload, so JavaScript parses twice,
            // e.g. {"isTicket":true,"ticket":"{\"typeTicket\":\"CLIENT\",\"contenuTicket\":...}"}.
            obj.put(TICKET, contenuTicketCB);
        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, obj.toString());
        pluginResult.setKeepCallback(true);

        myCallbackContext.sendPluginResult(pluginResult);
    }

    private String formatTicket(final TicketCB ticketCB) {
        JSONObject contenuTicketCB = new JSONObject();
        try {
            contenuTicketCB.put(TYPE_TICKET, ticketCB.getTypeTicketCB().name());
            contenuTicketCB.put(CONTENU_TICKET, ticketCB.getData());
            // Takes the id current when the ticket arrives, which is the one set just before the
            // running debit.
            contenuTicketCB.put(UUID_TRANSACTION, uuidTransaction.toString());
        } catch (JSONException e) {
            System.out.println(e.getMessage());

        }
        return contenuTicketCB.toString();
    }

    private TicketCB decodeTicketByProtocole(final AbstractPinPadMessage message, final ProtocoleCB protocole) {
        if (ProtocoleCB.DISPAY.equals(protocole)) {
            // Under DISPAY every TICKET message is treated as a Concert ticket, which carries the
            // requested ticket type.
            return decodeTicketDispay((ConcertPinPanTicket) message);
        }

        return decodeOffizzyTicket(message);
    }

    private TicketCB decodeTicketDispay(final ConcertPinPanTicket messageTicketConcert) {
        return new TicketCB(determineTypeTicketCBDispay(messageTicketConcert.getTypeDemandeTicket()), decodeContenuTicketDispay(messageTicketConcert.getMessage()));
    }

    private TypeTicketCB determineTypeTicketCBDispay(final TypeTicket typeDemandeTicket) {
        if (TypeTicket.CLIENT.equals(typeDemandeTicket)) {
            return TypeTicketCB.CLIENT;
        }

        if (TypeTicket.COMMERCANT.equals(typeDemandeTicket)) {
            return TypeTicketCB.COMMERCANT;
        }

        return null;
    }

    private String decodeContenuTicketDispay(final String messageTicketConcert) {
        // Line breaks are removed because Java's basic Base64 decoder rejects them. For example
        // "SGVs\r\nbG8=" becomes "SGVsbG8=", which decodes to "Hello", and the bytes are read as
        // UTF-8.
        String messageFormatte = messageTicketConcert.replaceAll("[\r\n]", "");
        return new String(Base64.getDecoder().decode(messageFormatte.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    private TicketCB decodeOffizzyTicket(final AbstractPinPadMessage message) {
        // Offizzy ticket text is used as-is and always typed CLIENT.
        return new TicketCB(TypeTicketCB.CLIENT, message.getMessage());
    }

}
