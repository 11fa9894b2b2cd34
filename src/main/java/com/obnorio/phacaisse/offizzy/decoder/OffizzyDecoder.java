/*
 * Validates and decodes one framed message from the terminal: decode checks the STX and ETX
 * markers and the LRC byte, strips the framing, and decodeContent dispatches on the text prefix.
 * Pin-pad messages (info, entry, abort, ticket) are returned to the caller. Initialisation and
 * transaction responses are returned as null and placed instead on reponseQueue after it is
 * cleared. Transaction responses carry a one-character result code, looked up in the lazily filled
 * errorByCode table, and a TLV list parsed recursively. Malformed frames or content surface as
 * PhaCaisseException with IO_ERROR.
 */
package com.obnorio.phacaisse.offizzy.decoder;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyCommand;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyReponseCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyPinPadMessageAbort;
import com.obnorio.phacaisse.offizzy.commands.OffizzyPinPadMessageEntry;
import com.obnorio.phacaisse.offizzy.commands.OffizzyPinPadMessageInfo;
import com.obnorio.phacaisse.offizzy.commands.OffizzyReponse;
import com.obnorio.phacaisse.offizzy.commands.OffizzyStatus;
import com.obnorio.phacaisse.offizzy.commands.OffizzyTicket;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.PhaCaisseError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy
@Service
public final class OffizzyDecoder implements IDecoder {

    private static final Logger log =  LoggerFactory.getLogger(OffizzyDecoder.class);

    /**
     * Result codes mapped to errors; '0' is stored with a null value, so get alone cannot tell
     * success from an unknown code.
     */
    private final Map<Character, PhaCaisseError> errorByCode = new HashMap<>();
    /**
     * Holds at most one pending response by default; decodeContent clears it before each add,
     * since add on a full ArrayBlockingQueue throws IllegalStateException.
     */
    private BlockingQueue<AbstractOffizzyReponseCommand> reponseQueue = new ArrayBlockingQueue<>(1);

    @Override
    public BlockingQueue<AbstractOffizzyReponseCommand> getReponseQueue() {
        return reponseQueue;
    }

    @Override
    public void setReponseQueue(BlockingQueue<AbstractOffizzyReponseCommand> reponseQueue) {
        this.reponseQueue = reponseQueue;
    }

    @Override
    public AbstractPinPadMessage decode(byte[] fullBuff) throws PhaCaisseException {
        log.info("Message reçu du MMR : [" + new String(fullBuff) + "]");
        AbstractPinPadMessage pinPadMessage = null;
        // vérification fin et start de trame, et LRC
        if (fullBuff.length >= 5 && fullBuff[0] == AbstractOffizzyCommand.STRX && fullBuff[fullBuff.length - 2] == AbstractOffizzyCommand.ETX) {
            //pour calculer le LRC, on prend tout le contenu de la trame sauf le STX et LRC
            byte[] crcbuff = new byte[fullBuff.length - 3];
            // For a 10-byte frame, crcbuff gets the 7 bytes at indices 1 to 7, stopping before the
            // ETX at index 8; the LRC at index 9 is then compared with the result.
            System.arraycopy(fullBuff, 1, crcbuff, 0, crcbuff.length);
            byte csc = AbstractOffizzyCommand.calculeLRC(crcbuff);
            if (fullBuff[fullBuff.length - 1] == csc) {
                //extraire le contenu du message
                byte[] msgContent = new byte[fullBuff.length - 5];
                // Skips STX and the two bytes after it and stops before ETX: a 10-byte frame gives
                // the 5 bytes at indices 3 to 7; the length check above keeps this from going
                // negative, though it may be empty.
                System.arraycopy(fullBuff, 3, msgContent, 0, msgContent.length);
                try {
                    pinPadMessage = decodeContent(msgContent);
                } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                    // Content too short for substring or charAt, a non-numeric TLV length and an
                    // unknown result code end up here.
                    throw new PhaCaisseException(PhaCaisseError.IO_ERROR, "Impossible de lire la réponse : contenu du message mal formé");
                }

            } else {
                // l'octet controle ne sont pas correspondant !!!
                throw new PhaCaisseException(PhaCaisseError.IO_ERROR, "Impossible de lire la réponse : clé LRC fausse");
            }

        } else {
            // les octets controle STX et ETX ne sont pas correspondant !!!
            throw new PhaCaisseException(PhaCaisseError.IO_ERROR, "Impossible de lire la réponse : balises 'début' et 'fin' absentes");
        }
        return pinPadMessage;
    }

    /**
     * The pin-pad prefixes are tested first, so content matching one of them is never read as a
     * response.
     */
    private AbstractPinPadMessage decodeContent(final byte[] buffVal) {
        String strContent = new String(buffVal);
        AbstractPinPadMessage pinPadMessage = null;
        if (strContent.startsWith(AbstractPinPadMessage.MessageType.MESSAGE.getValue())) {
            pinPadMessage = new OffizzyPinPadMessageInfo(buffVal);
        } else if (strContent.startsWith(AbstractPinPadMessage.MessageType.ENTRY.getValue())) {

            pinPadMessage = new OffizzyPinPadMessageEntry(buffVal);
        } else if (strContent.startsWith(AbstractPinPadMessage.MessageType.ABORT_ENTRY.getValue())) {

            pinPadMessage = new OffizzyPinPadMessageAbort();
        } else if (strContent.startsWith(AbstractPinPadMessage.MessageType.TICKET.getValue())) {

            pinPadMessage = new OffizzyTicket(buffVal);

        } else {
            // Cleared before parsing, so a response that then fails to parse still discards the
            // previous pending one.
            reponseQueue.clear();
            if (strContent.startsWith("I")) //initialisation
                treatInitMessage(strContent);
            else
                treatTrxMessage(strContent);
        }
        return pinPadMessage;
    }

    private void treatTrxMessage(String strContent) {
        // TLV data starts at character 23; shorter content or a non-numeric length throws here,
        // before the result code is checked, and decode turns either failure into IO_ERROR.
        OffizzyReponse reponse = new OffizzyReponse(decodeTlv(strContent.substring(23), 0), null);

        if (errorByCode.size() == 0)
            initErrorByCode();

        PhaCaisseError eRet = errorByCode.get(strContent.charAt(0));

        // containsKey keeps '0' (null error, meaning success) apart from an unknown code, which
        // throws.
        if (eRet != null || errorByCode.containsKey(strContent.charAt(0))) {
            reponse.setError(eRet);
            reponseQueue.add(reponse);
        } else
            throw new IllegalArgumentException("Code Erreur inconnu !");
    }

    private void treatInitMessage(String strContent) {
        // Only the second character is read; content of just "I" throws
        // StringIndexOutOfBoundsException, caught by decode.
        if (strContent.charAt(1) == '0') {
            reponseQueue.add(new OffizzyStatus(InitStatus.SUCCESS));
        } else {
            reponseQueue.add(new OffizzyStatus(InitStatus.UNKNOWN_TERM));
        }
    }

    private void initErrorByCode() {
        errorByCode.put('0', null);
        errorByCode.put('4', PhaCaisseError.REFUSED);
        errorByCode.put('6', PhaCaisseError.CANCELLED);
        errorByCode.put('7', PhaCaisseError.ABORTED);
        errorByCode.put('8', PhaCaisseError.IMPOSSIBLE);
        errorByCode.put('9', PhaCaisseError.PINPAD_NOT_FOUND);
        errorByCode.put('A', PhaCaisseError.PINPAD_BUSY);
        errorByCode.put('B', PhaCaisseError.UNKNOWN_ECR);
        errorByCode.put('C', PhaCaisseError.UNKNOWN_PRN);
        errorByCode.put('D', PhaCaisseError.PRN_HS);
        errorByCode.put('E', PhaCaisseError.NO_PAPER);
    }

    /**
     * Each entry is a 4-character tag, a 2-digit decimal length and that many value characters,
     * with one recursion per entry. For example "AB1202XYCD0001Z" gives {AB12=XY, CD00=Z}. A
     * repeated tag keeps the later value because the deeper result is merged last; an empty string
     * gives an empty map, and a trailing part shorter than its header throws.
     */
    private Map<String, String> decodeTlv(String strTLV, int offset) {

        String tag, strLgth, val;
        int lgth;

        if (strTLV.length() != 0) {
            tag = strTLV.substring(offset, offset + 4);
            strLgth = strTLV.substring(offset + 4, offset + 6);
            lgth = Integer.parseInt(strLgth);
            val = strTLV.substring(offset + 6, offset + 6 + lgth);
            Map<String, String> res = new HashMap<>();
            res.put(tag, val);
            if ((offset + 6 + lgth) < strTLV.length()) {
                Map<String, String> rslt = decodeTlv(strTLV, offset + 6 + lgth);
                res.putAll(rslt);
                return res;
            } else {
                return res;
            }
        } else {
            return new HashMap<>();
        }
    }
}
