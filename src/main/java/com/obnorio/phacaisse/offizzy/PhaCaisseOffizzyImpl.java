/*
 * Drives a payment terminal over an injected transport by sending formatted command messages and
 * reading replies from the transport's response queue. The six-argument init checks the licence,
 * stores the station number, acceptor, authorisation rule, threshold amount and timeout in fields,
 * sends an init command, and sets isInit from the status reply. Every later operation builds its
 * command from those stored fields and goes through envoyerMessage or envoyerMessageSansRetour,
 * which refuse to send until isInit is true, so a successful init must come first. Operations that
 * wait for a reply block in getLastMessage, turn a missing or error reply into a
 * PhaCaisseException, and close the socket in a finally block.
 */
package com.obnorio.phacaisse.offizzy;

import com.obnorio.phacaisse.ILicence;
import com.obnorio.phacaisse.IPhaCaisse;
import com.obnorio.phacaisse.InitParameter;
import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyCommand;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyReponseCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyCancelLastDebitCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyCancellationCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyConfigurationCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyCreditCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyDebitCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyDiagnosticCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyDuplicataCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyEntryResponseCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyInitCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyInitConnexionCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyReponse;
import com.obnorio.phacaisse.offizzy.commands.OffizzyStatus;
import com.obnorio.phacaisse.offizzy.transport.ITransportOffizzy;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.PhaCaisseError;
import com.obnorio.phacaisse.types.SingleKeyEntryType;
import com.obnorio.phacaisse.types.TypeAuthorisation;
import com.obnorio.phacaisse.types.TypeDuplicate;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Registered under this bean name and created on first use. With Spring's default singleton scope,
 * every caller shares the one set of init settings and the isInit flag held in the fields below.
 */
@Service("IPhaCaisse.offizzy")
@Lazy
public final class PhaCaisseOffizzyImpl implements IPhaCaisseOffizyMobile, IPhaCaisse {

    /**
     * Written only by the six-argument init, from the terminal's status reply, and read by both
     * send helpers. A later init that fails resets it to false, which blocks every command until
     * an init succeeds again.
     */
    boolean isInit;

    private static final Logger log = LoggerFactory.getLogger(PhaCaisseOffizzyImpl.class);

    /**
     * Handed to the transport on each send that expects a reply. getListeners returns this same
     * list, so callers who change it change what later sends receive.
     */
    List<PinPadMsgListener> pinPadMsgListener = new ArrayList<>();

    @Autowired
    private ITransportOffizzy transport;

    @Autowired
    private ILicence         licence;

    /**
     * Generic message used when waiting for a reply is interrupted; it is both logged and placed
     * in the UNKNOWN_ERROR exception.
     */
    private static final String ERREUR_INCONNUE = "Erreur inconnue.";
    private static final String DELAI_D_ATTENTE_DEPASSE = "Délai d'attente dépassé";
    /**
     * Placed between the amount or request type and the operator id in log lines, for example
     * "Demande de débit de 1500 par l'opérateur 42".
     */
    private static final String PAR_L_OPERATEUR = " par l'opérateur ";

    /**
     * Optional rule that turns a transaction amount into an authorisation code. When it is null,
     * debit and credit send no authorisation. setAuthorisation can replace it at any time.
     */
    private TypeAuthorisation authorisation;
    /**
     * Threshold passed with each amount to the authorisation rule; it is stored by init and not
     * checked here.
     */
    private int               amountAuthorisation;
    private int               numPoste;
    private String            acceptor;

    /**
     * Reply wait in milliseconds, used by getLastMessage. Zero means wait with no limit.
     */
    private int               timeOut;

    public PhaCaisseOffizzyImpl() {

    }

    @Autowired
    public PhaCaisseOffizzyImpl(final ILicence licence, final ITransportOffizzy transport) {
        this.licence = licence;
        this.transport = transport;
    }

    @Override
    public InitStatus init(InitParameter parameter) throws PhaCaisseException {
        return null;
    }

    @Override
    public InitStatus init(int numPoste, TypeAuthorisation authorisation, int amountAuthorisation, String acceptor, int timeOut) throws PhaCaisseException {
        return init(numPoste, authorisation, amountAuthorisation, acceptor, timeOut, null);
    }

    /**
     * Runs the licence check and the acceptor check before any field changes, so a rejected call
     * keeps the previous settings. After both checks pass, the fields are updated even if the
     * terminal later answers with a failure status or no reply at all.
     */
    @Override
    public InitStatus init(int numPoste, TypeAuthorisation authorisation, int amountAuthorisation, String acceptor, int timeOut, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        log.info("Initialisation de la connexion avec le TPE.");
        log.info("poste : " + numPoste + " - montant : " + amountAuthorisation + " - timeout : " + timeOut);

        // Checked before anything is built or sent, so a bad licence never opens a connection.
        if (!licence.isOk()) {
            throw new PhaCaisseException(PhaCaisseError.LICENCE_ERROR, null);
        }
        // Recuperation des informations necessaires.
        final OffizzyInitCommand command = new OffizzyInitCommand();

        // Blank or whitespace-only acceptor ids are rejected here, and this runs before the fields
        // are assigned.
        if (acceptor == null || acceptor.trim().isEmpty()) {
            throw new PhaCaisseException(PhaCaisseError.ACCEPTOR_PARAM_EMPTY, "Numéro compte commerçant vide.");
        }
        this.numPoste = numPoste;
        this.authorisation = authorisation;
        this.amountAuthorisation = amountAuthorisation;
        this.acceptor = acceptor;
        this.timeOut = timeOut;
        // numero de poste logique
        command.setNumeroLogiquePoste(numPoste);
        InitStatus status = null;
        // Sends directly through the transport, not through envoyerMessage, because isInit is not
        // yet true during the first init.
        transport.connect(streamToClose);
        transport.sendMessage(command.format(), pinPadMsgListener, streamToClose);

        try {
            // Waits using the timeOut value that was just stored. A timeOut of 0 therefore makes
            // init block until the terminal answers.
            final AbstractOffizzyReponseCommand ab = getLastMessage();
            if (ab == null) {
                log.error(DELAI_D_ATTENTE_DEPASSE);
                throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
            } else if (ab instanceof OffizzyStatus) {
                // test du statut
                final OffizzyStatus rep = (OffizzyStatus) ab;
                status = rep.getStatus();
                // Any status other than SUCCESS is still returned to the caller, but it leaves
                // isInit false, so the other operations refuse to send.
                isInit = status == InitStatus.SUCCESS;
                log.info("Initisalisation " + (isInit ? "réussie" : "échouée"));
            } else {
                log.error("La réponse n'est pas celle attendue.");
                throw new PhaCaisseException(PhaCaisseError.INCOHERENT_RESPOND, "La réponse n'est pas celle attendue.");
            }
        } catch (final InterruptedException e) {
            log.error(ERREUR_INCONNUE, e);
            throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
        } finally {
            // Runs on success, on timeout and on an unexpected reply alike. A failure to close can
            // replace the exception that was already being thrown.
            transport.socketClose();
        }

        // Reached only when the reply was an OffizzyStatus. The timeout and wrong-type cases throw
        // before this point.
        return status;
    }

    @Override
    public void shutdown() {
        try {
            transport.socketClose();
        } catch (PhaCaisseException e) {
            log.error("Impossible de fermer la socket de communication avec le MMR", e);
        }
    }

    @Override
    public void addListener(PinPadMsgListener listener) {
        pinPadMsgListener.add(listener);
    }

    @Override
    public void removeListener(PinPadMsgListener listener) {
        if (pinPadMsgListener != null) {
            pinPadMsgListener.remove(listener);
        }
    }

    @Override
    public List<PinPadMsgListener> getListeners() {
        // Returns the live list, not a copy.
        return pinPadMsgListener;
    }

    @Override
    public String debit(final int amount, final String cahierId) throws PhaCaisseException {
        return debit(amount, cahierId, null);
    }

    @Override
    public String debit(final int amount, final String cahierId, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        log.info("Demande de débit de " + amount + PAR_L_OPERATEUR + cahierId);
        // lancement de la transaction
        final OffizzyDebitCommand dem = new OffizzyDebitCommand();
        // numero de poste logique
        dem.setNumeroLogiquePoste(numPoste);
        dem.setAmount(amount);
        dem.setAccr(acceptor);
        dem.setCahierId(cahierId);

        // positionnement du type d'authorisation de la transation en cas de besoin
        if (authorisation != null) {
            // Computed for each transaction from this amount and the threshold stored at init; the
            // mapping itself belongs to TypeAuthorisation.
            dem.setAuthorization(authorisation.getCodeAuthorization(amount, amountAuthorisation));
        }

        String transactionId = null;

        try {
            transport.connect(streamToClose);
            // Discards replies left in the queue from earlier exchanges, so the next read returns
            // the answer to this debit and not a stale one.
            transport.getReponseQueue().clear();
            // Throws NO_INITED before anything is sent if init has not succeeded. The finally
            // block still closes the connection opened just above.
            envoyerMessage(dem, streamToClose);
            // A partir d'ici la saisie a la carte bleu debute, le thread bloque.
            try {
                AbstractOffizzyReponseCommand ab = getLastMessage();
                if (ab == null) {
                    log.error(DELAI_D_ATTENTE_DEPASSE);
                    throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
                }
                // The reply is read as an OffizzyReponse. Only that type carries the error code
                // and transaction number used below.
                final OffizzyReponse rep = (OffizzyReponse) ab;


                //Verification du code reponse
                if (rep.getError() != null) {
                    log.error(rep.getError().getDefaultMessage());
                    // The terminal's own error code becomes the exception's error, with an empty
                    // message; the default message goes only to the log.
                    throw new PhaCaisseException(rep.getError(), "");
                }

                // sinon c'est termine on recupere le numero de transaction
                log.info("Réponse (" + rep.getNumeroTransaction() + ")");
                // Becomes the return value. The socket is closed in finally before the method
                // returns.
                transactionId = rep.getNumeroTransaction();
            } catch (final InterruptedException e) {
                log.error(ERREUR_INCONNUE, e);
                throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
            }
        } finally {
            transport.socketClose();
        }
        return transactionId;
    }

    @Override
    public String credit(final int amount, final String cahierId) throws PhaCaisseException {
        return credit(amount, cahierId, null);
    }

    @Override
    public String credit(final int amount, final String cahierId, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        log.info("Demande de crédit de " + amount + PAR_L_OPERATEUR + cahierId);
        // lancement de la transaction
        final OffizzyCreditCommand dem = new OffizzyCreditCommand();
        // numero de poste logique
        dem.setNumeroLogiquePoste(numPoste);
        dem.setAmount(amount);
        dem.setAccr(acceptor);
        dem.setCahierId(cahierId);

        // positionnement du type d'authorisation de la transation en cas de besoin
        if (authorisation != null) {
            dem.setAuthorization(authorisation.getCodeAuthorization(amount, amountAuthorisation));
        }

        String transactionId = null;

        try {
            transport.connect(streamToClose);
            transport.getReponseQueue().clear();
            envoyerMessage(dem, streamToClose);
            // A partir d'ici la saisie a la carte bleu debute, le thread bloque.
            try {
                AbstractOffizzyReponseCommand ab = getLastMessage();
                if (ab == null) {
                    throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
                }
                final OffizzyReponse rep = (OffizzyReponse) ab;


                //Verification du code reponse
                if (rep.getError() != null) {
                    throw new PhaCaisseException(rep.getError(), "");
                }

                // sinon c'est termine on recupere le numero de transaction
                transactionId = rep.getNumeroTransaction();
            } catch (final InterruptedException e) {
                log.error(ERREUR_INCONNUE, e);
                throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
            }
        } finally {
            transport.socketClose();
        }
        return transactionId;
    }

    @Override
    public void cancellation() throws PhaCaisseException {
        cancellation(null);
    }

    @Override
    public void cancellation(List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        log.info("Demande d'annulation.");
        // lancement de la transaction
        OffizzyCancellationCommand dem = new OffizzyCancellationCommand();
        // numero de poste logique
        dem.setNumeroLogiquePoste(numPoste);
        envoyerMessageSansRetour(dem, streamToClose);
    }


    @Override
    public void duplicate(TypeDuplicate type, String cahierId) throws PhaCaisseException {
        duplicate(type, cahierId, null);
    }

    @Override
    public void duplicate(TypeDuplicate type, String cahierId, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        log.info("Demande de duplication type " + type.toString() + PAR_L_OPERATEUR + cahierId);
        // lancement de la transaction
        OffizzyDuplicataCommand dem = new OffizzyDuplicataCommand(type);

        // numero de poste logique
        dem.setNumeroLogiquePoste(numPoste);
        dem.setAccr(acceptor);
        dem.setCahierId(cahierId);

        try {
            envoyerMessage(dem, streamToClose);
            try {
                AbstractOffizzyReponseCommand ab = getLastMessage();
                if (ab == null) {
                    throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
                }
                final OffizzyReponse rep = (OffizzyReponse) ab;
                //Verification du code reponse
                if (rep.getError() != null) {
                    throw new PhaCaisseException(rep.getError(), "");
                }
            } catch (final InterruptedException e) {
                log.error(ERREUR_INCONNUE, e);
                throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
            }
        } finally {
            transport.socketClose();
        }
    }

    @Override
    public void printConfiguration(String cahierId) throws PhaCaisseException {
        printConfiguration(cahierId, null);
    }

    @Override
    public void printConfiguration(String cahierId, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        log.info("Demande d'impression de la configuration par l'opérateur " + cahierId);
        // lancement de la transaction
        OffizzyConfigurationCommand dem = new OffizzyConfigurationCommand();

        // numero de poste logique
        dem.setNumeroLogiquePoste(numPoste);
        dem.setAccr(acceptor);
        dem.setCahierId(cahierId);

        try {
            envoyerMessage(dem, streamToClose);
            try {
                AbstractOffizzyReponseCommand ab = getLastMessage();
                if (ab == null) {
                    throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
                }
                final OffizzyReponse rep = (OffizzyReponse) ab;
                //Verification du code reponse
                if (rep.getError() != null) {
                    throw new PhaCaisseException(rep.getError(), "");
                }
            } catch (final InterruptedException e) {
                log.error(ERREUR_INCONNUE, e);
                throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
            }
        } finally {
            transport.socketClose();
        }
    }

    @Override
    public void initConnection(String cahierId) throws PhaCaisseException {
        initConnection(cahierId, null);
    }

    @Override
    public void initConnection(String cahierId, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        log.info("Demande d'initialisation de la connexion par l'opérateur " + cahierId);
        // lancement de la transaction
        OffizzyInitConnexionCommand dem = new OffizzyInitConnexionCommand();

        // numero de poste logique
        dem.setNumeroLogiquePoste(numPoste);
        dem.setAccr(acceptor);
        dem.setCahierId(cahierId);

        try {
            envoyerMessage(dem, streamToClose);
            try {
                AbstractOffizzyReponseCommand ab = getLastMessage();
                if (ab == null) {
                    throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
                }
                final OffizzyReponse rep = (OffizzyReponse) ab;
                //Verification du code reponse
                if (rep.getError() != null) {
                    throw new PhaCaisseException(rep.getError(), "");
                }
            } catch (final InterruptedException e) {
                log.error(ERREUR_INCONNUE, e);
                throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
            }
        } finally {
            transport.socketClose();
        }
    }


    @Override
    public void teleDiagnostic(String cahierId) throws PhaCaisseException {
        teleDiagnostic(cahierId, null);
    }

    @Override
    public void teleDiagnostic(String cahierId, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        log.info("Demande de télédiagnostique par l'opérateur " + cahierId);
        // lancement de la transaction
        OffizzyDiagnosticCommand dem = new OffizzyDiagnosticCommand();

        // numero de poste logique
        dem.setNumeroLogiquePoste(numPoste);
        dem.setAccr(acceptor);
        dem.setCahierId(cahierId);

        try {
            envoyerMessage(dem, streamToClose);
            try {
                AbstractOffizzyReponseCommand ab = getLastMessage();
                if (ab == null) {
                    throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
                }
                final OffizzyReponse rep = (OffizzyReponse) ab;
                //Verification du code reponse
                if (rep.getError() != null) {
                    throw new PhaCaisseException(rep.getError(), "");
                }
            } catch (final InterruptedException e) {
                log.error(ERREUR_INCONNUE, e);
                throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
            }
        } finally {
            transport.socketClose();
        }
    }

    @Override
    public void annulerDernierDebit(int amount, String cahierId) throws PhaCaisseException {
        annulerDernierDebit(amount, cahierId, null);
    }

    @Override
    public void annulerDernierDebit(int amount, String cahierId, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        log.info("Demande d'annulation du dernier débit de " + amount + PAR_L_OPERATEUR + cahierId);
        // lancement de la transaction
        OffizzyCancelLastDebitCommand dem = new OffizzyCancelLastDebitCommand();

        // numero de poste logique
        dem.setNumeroLogiquePoste(numPoste);
        dem.setAccr(acceptor);
        dem.setCahierId(cahierId);

        try {
            envoyerMessage(dem, streamToClose);
            try {
                AbstractOffizzyReponseCommand ab = getLastMessage();
                if (ab == null) {
                    throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
                }
                final OffizzyReponse rep = (OffizzyReponse) ab;
                //Verification du code reponse
                if (rep.getError() != null) {
                    throw new PhaCaisseException(rep.getError(), "");
                }
            } catch (final InterruptedException e) {
                log.error(ERREUR_INCONNUE, e);
                throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
            }
        } finally {
            transport.socketClose();
        }
    }

    @Override
    public void sendEntryResponse(SingleKeyEntryType entryResponse, String cahierId) throws PhaCaisseException {
        sendEntryResponse(entryResponse, cahierId, null);
    }

    @Override
    public void sendEntryResponse(SingleKeyEntryType entryResponse, String cahierId, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        log.info(String.format("Envoi de la réponse %s par l'opérateur %s", entryResponse, cahierId));
        // lancement de la transaction
        OffizzyEntryResponseCommand command = new OffizzyEntryResponseCommand();

        // numero de poste logique
        command.setNumeroLogiquePoste(numPoste);
        command.setResponse(entryResponse);

        envoyerMessage(command, streamToClose);
    }

    @Override
    public String encaisserCheque(int amount, String cahierId) throws PhaCaisseException {
        // Non supporté
        return null;
    }

    /**
     * Shared gate for the operations that expect a reply. Nothing is sent unless the last init
     * returned SUCCESS, and the registered listeners are passed along with each message.
     */
    private void envoyerMessage(final AbstractOffizzyCommand command, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        if (!isInit) {
            throw new PhaCaisseException(PhaCaisseError.NO_INITED, "PhaCaisse n'a pas été initialisé !");
        }
        transport.sendMessage(command.format(), pinPadMsgListener, streamToClose);
    }

    /**
     * Envoi un message sans attendre de réponse
     *
     * @param command
     * @throws com.obnorio.phacaisse.exception.PhaCaisseException
     *
     */
    private void envoyerMessageSansRetour(final AbstractOffizzyCommand command, List<BufferedInputStream> streamToClose) throws PhaCaisseException {
        if (!isInit) {
            throw new PhaCaisseException(PhaCaisseError.NO_INITED, "PhaCaisse n'a pas été initialisé !");
        }
        // Uses the transport's no-response send, which takes no listener list, unlike
        // envoyerMessage.
        transport.sendMessageWithoutResponse(command.format(), streamToClose);
    }

    @Override
    public TypeAuthorisation getAuthorisation() {
        return authorisation;
    }

    @Override
    public void setAuthorisation(final TypeAuthorisation authorisation) {
        this.authorisation = authorisation;
    }

    /**
     * Reads one reply from the transport's blocking queue. With timeOut 30000, poll waits up to 30
     * s and returns null if nothing arrives, which callers turn into a TIMEOUT exception. With
     * timeOut 0, take waits indefinitely. An interrupt surfaces as InterruptedException, which
     * callers map to UNKNOWN_ERROR.
     */
    private AbstractOffizzyReponseCommand getLastMessage() throws InterruptedException {
        AbstractOffizzyReponseCommand last;
        log.info("Attente d'une réponse du MMR...");
        if (timeOut != 0) {
            last = transport.getReponseQueue().poll(timeOut, TimeUnit.MILLISECONDS);
        } else {
            last = transport.getReponseQueue().take();
        }
        return last;
    }
}
