/*
 * Runs card debits and credits on a payment terminal through the injected transport and reports
 * progress to registered listeners. debit and credit each format a command, then sendMessageToTPE
 * opens the socket, gives listeners the command's info text, sends the bytes on a one-off worker
 * thread bounded by timeoutConcert seconds, and closes the socket. The response bytes are decoded
 * into tags: listeners get a status message and then any tickets, and afterwards a not-performed
 * status is turned into a PhaCaisseException.
 */
package com.obnorio.phacaisse.concert;

import com.obnorio.phacaisse.InitParameter;
import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.concert.commands.ConcertPinPanMessageInfo;
import com.obnorio.phacaisse.concert.commands.ConcertPinPanTicket;
import com.obnorio.phacaisse.concert.exception.TagFormatException;
import com.obnorio.phacaisse.concert.message.command.AbstractTransactionCommand;
import com.obnorio.phacaisse.concert.message.command.Command;
import com.obnorio.phacaisse.concert.message.command.CommandCreditCaisse;
import com.obnorio.phacaisse.concert.message.command.CommandDebitCaisse;
import com.obnorio.phacaisse.concert.message.response.ProtocoleCaisseDecoder;
import com.obnorio.phacaisse.concert.message.tags.AbstractTagCaisse;
import com.obnorio.phacaisse.concert.message.tags.TagComplementStatutAction;
import com.obnorio.phacaisse.concert.message.tags.TagStatutAction;
import com.obnorio.phacaisse.concert.message.tags.TagTicket;
import com.obnorio.phacaisse.concert.message.tags.types.TypeStatutAction;
import com.obnorio.phacaisse.concert.transport.ITransportConcert;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.PhaCaisseError;
import com.obnorio.phacaisse.types.SingleKeyEntryType;
import com.obnorio.phacaisse.types.TypeAuthorisation;
import com.obnorio.phacaisse.types.TypeDuplicate;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service("IPhaCaisse.concert")
@Lazy
public class PhaCaisseConcertImpl implements IPhaCaisseConcert {

    /**
     * Both debit and credit return this same value whatever the terminal answered; they signal a
     * failure only by throwing.
     */
    public static final String DISPAY = "dispay";
    /**
     * Serves as the text for both a timeout and a failed send, so callers tell them apart by the
     * error code: CONCERT_TIMEOUT or TECHNICAL_ERROR.
     */
    public static final String MESSAGE_TPE_N_A_PAS_REPONDU = "Le TPE n'a pas répondu dans le temps imparti.";

    private static final Logger log = LoggerFactory.getLogger(PhaCaisseConcertImpl.class);

    @Autowired
    @Qualifier("phaCaisseConcertTransport")
    private ITransportConcert transport;

    /**
     * Stays null until the first addListener call; every path that notifies listeners checks for
     * null first.
     */
    private List<PinPadMsgListener> listListeners;
    private final ProtocoleCaisseDecoder protocoleCaisseDecoder = new ProtocoleCaisseDecoder();

    // Timeout d'attente de la réponse du TPE, en secondes
    private int timeoutConcert = 300;

    @Autowired
    public PhaCaisseConcertImpl(ITransportConcert transport) {

        this.transport = transport;
    }

    @Override
    public InitStatus init(int numPoste, TypeAuthorisation autorisationType, int montant, String numeroAcceptor, int timeoutToSet) throws PhaCaisseException {

        // Pas d'initialisation particulière à faire avec Concert.
        return InitStatus.SUCCESS;

    }

    @Override
    public void shutdown() {
        // Par sécurité, on tente de fermer la socket normalement.
        try {
            transport.closeSocket();
        } catch (PhaCaisseException e) {
            log.error("Erreur lors de la fermeture de la socket de communication");
        }
    }

    /**
     * The reference argument is not used. Listeners are notified inside sendCommand, before
     * traiterStatutAction runs, so they see a failure message before the exception reaches the
     * caller.
     */
    @Override
    public String debit(int montant, String reference) throws PhaCaisseException {

        // Construire la commande
        CommandDebitCaisse commandDebitCaisse = new CommandDebitCaisse(montant);

        // Envoyer la commande au TPE.
        byte[] reponse = sendCommand(commandDebitCaisse);

        // Si l'opération n'a pas été effectuée, on lève une exception
        traiterStatutAction(reponse);

        return DISPAY;
    }

    @Override
    public String credit(int montant, String reference) throws PhaCaisseException {

        // Follows the same flow as debit, with a credit command.
        CommandCreditCaisse commandCreditCaisse = new CommandCreditCaisse(montant);

        byte[] reponse = sendCommand(commandCreditCaisse);
        traiterStatutAction(reponse);

        return DISPAY;
    }

    @Override
    public void setHost(String host) {
        transport.setHost(host);
    }

    @Override
    public void setPort(int port) {
        transport.setPort(port);
    }

    @Override
    public void setTimeout(int timeoutSecond) {
        // Sets the wait in seconds that each send allows for the response; the default is 300. A
        // value of 0 or below makes Future.get stop waiting at once, so any response not already
        // received gives CONCERT_TIMEOUT.
        this.timeoutConcert = timeoutSecond;
    }

    @Override
    public void addListener(PinPadMsgListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice for each
        // message.
        if (listListeners == null) {
            listListeners = new ArrayList<>();
        }
        listListeners.add(listener);
    }

    @Override
    public void removeListener(PinPadMsgListener listener) {
        if (listListeners != null) {
            listListeners.remove(listener);
        }
    }

    @Override
    public List<PinPadMsgListener> getListeners() {
        // Returns the live list itself, or null if no listener was ever added.
        return listListeners;
    }

    //#######################
    //Méthodes privées
    //#######################

    private byte[] sendCommand(AbstractTransactionCommand command) throws PhaCaisseException {

        // Recuperer les données du message
        String messageACaisse = formatCommandMessage(command);

        // The command travels as UTF-8 bytes, while buildMessageInfo supplies the text that
        // listeners see before the send.
        return sendMessageToTPE(messageACaisse.getBytes(StandardCharsets.UTF_8), command.buildMessageInfo());
    }

    private String formatCommandMessage(Command command) throws PhaCaisseException {
        try {
            return command.format();
        } catch (TagFormatException e) {
            // A formatting failure stops the call before any socket is opened.
            throw new PhaCaisseException(PhaCaisseError.TECHNICAL_ERROR, "Erreur lors de la construction du message de debit");
        }
    }

    private void traiterStatutAction(byte[] reponse) throws PhaCaisseException {
        TagStatutAction tagStatutAction = protocoleCaisseDecoder.decodeStatutAction(reponse);

        // A missing status tag, or any status other than OPERATION_NON_EFFECTUEE, counts as
        // success; only an explicit not-performed status throws IMPOSSIBLE.
        if (tagStatutAction != null && TypeStatutAction.OPERATION_NON_EFFECTUEE.equals(tagStatutAction.getTypeStatutAction())) {
            throw new PhaCaisseException(PhaCaisseError.IMPOSSIBLE, "Le TPE n'a pas pu répondre à la demande.");
        }
    }

    private byte[] sendMessageToTPE(byte[] data, String messageUtilisateur) throws PhaCaisseException {

        byte[] reponse;

        // Each call gets a new single-thread executor, so the blocking send runs on a worker
        // thread while this thread can stop waiting after timeoutConcert seconds.
        ExecutorService executor = Executors.newSingleThreadExecutor();

            // If openSocket throws, the exception goes to the caller, but the finally block still
            // calls closeSocket.
            try {
                // Ouvrir la connexion
                transport.openSocket();

                // Envoyer message normal
                envoyerMessageUtilisateur(messageUtilisateur);

                // Envoyer le message avec le timeout configuré.
                Callable<byte[]> callableTransport = () -> transport.sendMessage(data);

                Future<byte[]> ac = executor.submit(callableTransport);

                // Poster le message et attendre la réponse
                reponse = ac.get(timeoutConcert, TimeUnit.SECONDS);

                // Etudier le message qui vient
                envoyerResultatALutilisateur(reponse);

            } catch (TimeoutException e) {
                // The worker may still be blocked in sendMessage here, since executor.shutdown
                // does not interrupt it.
                throw new PhaCaisseException(PhaCaisseError.CONCERT_TIMEOUT, MESSAGE_TPE_N_A_PAS_REPONDU);

            } catch (InterruptedException | ExecutionException e) {
                // ExecutionException wraps whatever sendMessage threw, including a
                // PhaCaisseException from the transport; it arrives as TECHNICAL_ERROR with the
                // original kept as the cause.
                throw new PhaCaisseException(PhaCaisseError.TECHNICAL_ERROR, MESSAGE_TPE_N_A_PAS_REPONDU, e);

            } finally {
                // The executor accepts no new task, but the one already submitted may finish. If
                // closeSocket throws, its exception replaces any exception from the try block.
                executor.shutdown();
                // Fermer la socket dans le thread principale.
                transport.closeSocket();
            }

            return reponse;
    }

    /**
     * Envoyer un message utilisateur
     * @param messageUtilisateur le message à envoyer
     */
    private void envoyerMessageUtilisateur(String messageUtilisateur) {
        if (listListeners == null) {
            return;
        }

        listListeners.forEach( l -> l.onMessage(new ConcertPinPanMessageInfo(messageUtilisateur.getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Envoyer la réponse de Concert à l'utilisateur
     * @param reponse la réponse de Concert.
     */
    private void envoyerResultatALutilisateur(byte[] reponse) {
        // Without listeners, the response is neither split into tags nor printed;
        // traiterStatutAction still decodes the status on its own.
        if (listListeners == null) {
            return;
        }

        List<AbstractTagCaisse> tags = protocoleCaisseDecoder.getTagsFromResponse(reponse);
        protocoleCaisseDecoder.printTags(reponse);

        // The status message reaches listeners before any ticket. A response without status tags
        // sends no status message, and counts as success as it does without listeners.
        envoyerStatutAction(tags);
        envoyerTickets(tags);
    }

    /**
     * Envoyer les tickets reçus à l'utilisateur
     * @param tags la liste des tags recu.
     */
    private void envoyerTickets(List<AbstractTagCaisse> tags) {

       // For each ticket, every listener is called before the next ticket is handled. The ticket
       // type comes from the ticket's management tag, and the bytes from the UTF-8 text of its
       // data tag.
       protocoleCaisseDecoder.extractTagsByType(tags, TagTicket.class).forEach
                (t -> listListeners
                        .forEach(l -> l.onMessage(
                                new ConcertPinPanTicket(
                                        t.getTagGestionTicket().getTypeDemandeTicket(),
                                        t.getTagDonneesTicket().getValue().getBytes(StandardCharsets.UTF_8))))
                );
    }

    private void envoyerStatutAction(List<AbstractTagCaisse> tags) {
        TagStatutAction tagStatutAction = protocoleCaisseDecoder.extractTagByType(tags, TagStatutAction.class);
        TagComplementStatutAction tagComplementStatutAction = protocoleCaisseDecoder.extractTagByType(tags, TagComplementStatutAction.class);
        // With neither status tag present, no message is built, so construireMessageUtilisateur
        // never throws on this path.
        if (tagStatutAction == null && tagComplementStatutAction == null) {
            return;
        }

        String message = construireMessageUtilisateur(tagStatutAction, tagComplementStatutAction);
        listListeners.forEach( l -> l.onMessage(new ConcertPinPanMessageInfo(message.getBytes(StandardCharsets.UTF_8))));
    }

    private String construireMessageUtilisateur(TagStatutAction tagStatutAction, TagComplementStatutAction tagComplementStatutAction) {
        if (tagStatutAction == null && tagComplementStatutAction == null) {
            throw new IllegalArgumentException("Les tags indiquant le statut de l'action n'ont pas été déterminés");
        }

        String messageUtilisateur ="";

        // Given status OPERATION_NON_EFFECTUEE and a complement tag, the complement's printable
        // text is used. Given that status without a complement, or any other status, the status's
        // printable text is used. Given only a complement, the initial empty string is returned
        // and listeners receive an empty message.
        if (tagStatutAction != null){
            messageUtilisateur = tagStatutAction.getPrintableValue();
            if ( (TypeStatutAction.OPERATION_NON_EFFECTUEE.equals(tagStatutAction.getTypeStatutAction())) && (tagComplementStatutAction!= null) ){
                messageUtilisateur = tagComplementStatutAction.getPrintableValue();
            }
        }

        return messageUtilisateur;
    }

    //#########################
    //Methodes non implémentées
    //########################

    @Override
    public void annulerDernierDebit(int montant, String referenceTransaction) throws PhaCaisseException {

    }

    @Override
    public void initConnection(String serialPort) throws PhaCaisseException {

    }

    @Override
    public void printConfiguration(String serialPort) throws PhaCaisseException {

    }

    @Override
    public void cancellation() throws PhaCaisseException {

    }

    @Override
    public void sendEntryResponse(SingleKeyEntryType entryType, String reponse) throws PhaCaisseException {

    }

    @Override
    public void duplicate(TypeDuplicate typeTicket, String referenceTransaction) throws PhaCaisseException {

    }

    @Override
    public String encaisserCheque(int montant, String numeroCheque) throws PhaCaisseException {

        // Non implémenté
        return null;
    }

    @Override
    public TypeAuthorisation getAuthorisation() {

        return null;
    }

    @Override
    public InitStatus init(InitParameter initParameters) throws PhaCaisseException {
        return null;
    }

    @Override
    public void teleDiagnostic(String serialPort) throws PhaCaisseException {

    }

    @Override
    public void setAuthorisation(TypeAuthorisation autorisationType) {

    }

}
