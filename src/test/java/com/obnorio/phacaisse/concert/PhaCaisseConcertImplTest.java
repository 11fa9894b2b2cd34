package com.obnorio.phacaisse.concert;

import static com.obnorio.phacaisse.Ecoute.attendreErreur;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnorio.phacaisse.Ecoute;
import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.concert.commands.ConcertPinPanTicket;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTicket;
import com.obnorio.phacaisse.concert.transport.PhaCaisseConcertTransport;
import com.obnorio.phacaisse.types.PhaCaisseError;
import com.obnorio.stubs.StandIns;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class PhaCaisseConcertImplTest {

    private final Ecoute listener = new Ecoute();
    private final List<AbstractPinPadMessage> messages = listener.messages;

    private PhaCaisseConcertImpl caisse(int port) {
        PhaCaisseConcertImpl caisse = new PhaCaisseConcertImpl(new PhaCaisseConcertTransport());
        caisse.setHost("127.0.0.1");
        caisse.setPort(port);
        caisse.addListener(listener);
        return caisse;
    }

    @Test
    public void creditListenersReceiveTheStatusBeforeTheTickets() throws Exception {
        StandIns.concert();
        // The expected order is the info message first, then the status text, then the client
        // ticket before the merchant ticket.
        assertEquals(PhaCaisseConcertImpl.DISPAY, caisse(5000).credit(500, null));

        assertEquals(4, messages.size());
        assertTrue(messages.get(0).getMessage().startsWith("CREDIT 5"));
        assertEquals("OPERATION EFFECTUEE", messages.get(1).getMessage());
        assertEquals(TypeTicket.CLIENT, ((ConcertPinPanTicket) messages.get(2)).getTypeDemandeTicket());
        assertEquals(TypeTicket.COMMERCANT, ((ConcertPinPanTicket) messages.get(3)).getTypeDemandeTicket());
    }

    /**
     * Builds one tag as code, value length on three zero-padded digits, then value: tag("CK",
     * "100") gives "CK003100", and the whole string can itself be the value of an outer tag such
     * as ZT.
     */
    private static String tag(String code, String valeur) {
        return code + String.format("%03d", valeur.length()) + valeur;
    }

    /** Debit on a terminal that reads the request, then answers the tags in two writes cut at {@code coupure}. */
    private String debit(String tags, int coupure) throws Exception {
        // The server reads an unsigned short and then that value minus 2 bytes, so it takes the
        // length prefix as counting its own two bytes.
        byte[] trame = PhaCaisseConcertTransport.addLengthBytes(tags.getBytes(StandardCharsets.ISO_8859_1));
        try (ServerSocket terminal = StandIns.start(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()), server -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                in.readFully(new byte[in.readUnsignedShort() - 2]);
                OutputStream out = socket.getOutputStream();
                // The first write holds only coupure bytes and the 200 ms sleep lets the client
                // read that part alone; with coupure 0 nothing is sent before the sleep, with 5
                // the first part is the two length bytes plus three bytes of tags.
                out.write(trame, 0, coupure);
                out.flush();
                Thread.sleep(200);
                out.write(trame, coupure, trame.length - coupure);
            }
        })) {
            return caisse(terminal.getLocalPort()).debit(1234, null);
        }
    }

    @Test
    public void replyWithoutStatusSplitReplyAndLatinBytes() throws Exception {
        // The reply is a ZT group with no status tag and still yields DISPAY; "café" is 4
        // characters and 4 ISO-8859-1 bytes, so its length field is 004 and the second message
        // must come back with the é intact.
        assertEquals(PhaCaisseConcertImpl.DISPAY, debit(tag("ZT", tag("CK", "100") + tag("AK", "caf\u00e9")), 0));
        assertEquals(2, messages.size());
        assertEquals("caf\u00e9", messages.get(1).getMessage());

        // This reply is cut 5 bytes in, so the client has to join both writes before it can map
        // the AE and AF tags to IMPOSSIBLE.
        attendreErreur(PhaCaisseError.IMPOSSIBLE, () -> debit(tag("AE", "01") + tag("AF", "04"), 5));
    }

    @Test
    public void terminalThatNeverAnswersGivesConcertTimeout() throws Exception {
        // The socket is never accepted, yet the connection completes through its backlog, so the
        // client waits for a reply until its timeout of 1 and then reports CONCERT_TIMEOUT.
        try (ServerSocket muet = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            PhaCaisseConcertImpl caisse = caisse(muet.getLocalPort());
            caisse.setTimeout(1);
            attendreErreur(PhaCaisseError.CONCERT_TIMEOUT, () -> caisse.debit(1234, null));
        }
    }
}
