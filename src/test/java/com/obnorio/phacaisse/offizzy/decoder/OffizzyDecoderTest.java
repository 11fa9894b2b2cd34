package com.obnorio.phacaisse.offizzy.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyPinPadMessageEntry;
import com.obnorio.phacaisse.offizzy.commands.OffizzyReponse;
import com.obnorio.phacaisse.offizzy.commands.OffizzyTicket;
import com.obnorio.phacaisse.offizzy.types.OffizzyTicketType;
import com.obnorio.phacaisse.types.PhaCaisseError;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class OffizzyDecoderTest {

    private final OffizzyDecoder decoder = new OffizzyDecoder();

    /** STX, 2-digit post, content, ETX, LRC. */
    public static byte[] trame(String contenu) {
        byte[] donnees = ("07" + contenu).getBytes(StandardCharsets.ISO_8859_1);
        byte[] trame = new byte[donnees.length + 3];
        trame[0] = AbstractOffizzyCommand.STRX;
        System.arraycopy(donnees, 0, trame, 1, donnees.length);
        trame[trame.length - 2] = AbstractOffizzyCommand.ETX;
        trame[trame.length - 1] = AbstractOffizzyCommand.calculeLRC(donnees);
        return trame;
    }

    @Test
    public void pinPadMessagesAreDecodedByTheirTypeCode() throws PhaCaisseException {
        AbstractPinPadMessage info = decoder.decode(trame("MINSEREZ CARTE\0"));
        assertEquals(AbstractPinPadMessage.MessageType.MESSAGE, info.getType());
        assertEquals("INSEREZ CARTE", info.getMessage());

        OffizzyPinPadMessageEntry saisie = (OffizzyPinPadMessageEntry) decoder.decode(trame("SCODE ?004030"));
        assertEquals(AbstractPinPadMessage.MessageType.ENTRY, saisie.getType());
        assertEquals("CODE ?", saisie.getMessage());
        assertEquals(4, saisie.getLongueurReponseAcceptee());
        assertEquals(30, saisie.getTimeoutReponse());

        OffizzyTicket ticket = (OffizzyTicket) decoder.decode(trame("TTICKET CLIENT\0\u0001"));
        assertEquals(AbstractPinPadMessage.MessageType.TICKET, ticket.getType());
        assertEquals("TICKET CLIENT", ticket.getMessage());
        assertEquals(OffizzyTicketType.CONSUMER, ticket.getTicketType());

        assertEquals(AbstractPinPadMessage.MessageType.ABORT_ENTRY, decoder.decode(trame("X")).getType());
    }

    @Test
    public void replyResultCodeBecomesTheError() throws PhaCaisseException {
        String tlv = "ACCS071234567DCNB0800000042TRNB06000001";
        assertNull(decoder.decode(trame("0" + String.format("%22s", "") + tlv)));
        OffizzyReponse reponse = (OffizzyReponse) decoder.getReponseQueue().poll();
        assertNull(reponse.getError());
        assertEquals("123456700000042000001", reponse.getNumeroTransaction());

        decoder.decode(trame("4" + String.format("%22s", "") + tlv));
        assertEquals(PhaCaisseError.REFUSED, ((OffizzyReponse) decoder.getReponseQueue().poll()).getError());

        try {
            decoder.decode(trame("Z" + String.format("%22s", "") + tlv));
            fail();
        } catch (PhaCaisseException e) {
            assertEquals(PhaCaisseError.IO_ERROR, e.getType());
        }
    }

    @Test
    public void frameWithWrongLrcIsRejected() {
        byte[] trame = trame("MINSEREZ CARTE\0");
        trame[trame.length - 1]++;
        try {
            decoder.decode(trame);
            fail();
        } catch (PhaCaisseException e) {
            assertEquals(PhaCaisseError.IO_ERROR, e.getType());
            assertEquals("Impossible de lire la réponse : clé LRC fausse", e.getMessage());
        }
    }
}
