package com.obnorio.phacaisse.offizzy;

import static com.obnorio.phacaisse.Ecoute.attendreErreur;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnorio.phacaisse.Ecoute;
import com.obnorio.phacaisse.ILicence;
import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.commands.AbstractPinPadMessage.MessageType;
import com.obnorio.phacaisse.offizzy.decoder.OffizzyDecoderTest;
import com.obnorio.phacaisse.offizzy.threadecoute.MMRResponseListener;
import com.obnorio.phacaisse.offizzy.transport.PhaCaisseTransportOffizzy;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.PhaCaisseError;
import com.obnorio.phacaisse.types.SingleKeyEntryType;
import com.obnorio.phacaisse.types.TypeAuthorisation;
import com.obnorio.phacaisse.types.TypeDuplicate;
import com.obnorio.stubs.OffizzyMmr;
import com.obnorio.stubs.StandIns;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * PhaCaisseOffizzyImpl over TLS against the MMR stand-in, trusting its certificate as MobilePay
 * does.
 */
public class PhaCaisseOffizzyImplTest {

    private final Ecoute listener = new Ecoute();
    private final List<AbstractPinPadMessage> messages = listener.messages;

    private static List<BufferedInputStream> certificats() throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream("stubs/assets/www/certificates/serveur/mmr.pem"));
        // The stream is marked at its start, and the same list is then passed to every call in a
        // test.
        in.mark(0);
        return List.of(in);
    }

    private PhaCaisseOffizzyImpl caisse(ILicence licence, int port) {
        PhaCaisseOffizzyImpl caisse = new PhaCaisseOffizzyImpl(licence, new PhaCaisseTransportOffizzy("127.0.0.1", port));
        caisse.addListener(listener);
        return caisse;
    }

    @Test
    public void eachCommandGetsItsReply() throws Exception {
        StandIns.mmrTls();
        List<BufferedInputStream> certificats = certificats();
        PhaCaisseOffizzyImpl caisse = caisse(() -> true, 10092);

        assertEquals(InitStatus.SUCCESS, caisse.init(7, TypeAuthorisation.NEVER, 0, "1234567", 5000, certificats));
        assertTrue(caisse.debit(1234, "42", certificats).matches("123456700000042\\d{6}"));
        assertTrue(caisse.credit(500, "42", certificats).matches("123456700000042\\d{6}"));
        caisse.annulerDernierDebit(1234, "42", certificats);
        caisse.duplicate(TypeDuplicate.CARDHOLDER, "42", certificats);
        caisse.duplicate(TypeDuplicate.MERCHANT, "42", certificats);
        caisse.printConfiguration("42", certificats);
        caisse.initConnection("42", certificats);
        caisse.teleDiagnostic("42", certificats);
        caisse.cancellation(certificats);
        caisse.sendEntryResponse(SingleKeyEntryType.VAL, "42", certificats);

        // Only MESSAGE-type infos are kept, in order; init, cancellation and sendEntryResponse add
        // none, and annulerDernierDebit shows 0,00 EUR even though it is called with 1234.
        List<String> infos = messages.stream().filter(m -> m.getType() == MessageType.MESSAGE).map(AbstractPinPadMessage::getMessage).collect(Collectors.toList());
        assertEquals(List.of("DEBIT 12,34 EUR", "CREDIT 5,00 EUR", "ANNULATION 0,00 EUR", "DUPLICATA PORTEUR 0,00 EUR",
                "DUPLICATA COMMERCANT 0,00 EUR", "CONFIGURATION 0,00 EUR", "INIT CONNEXION 0,00 EUR", "TELEDIAGNOSTIC 0,00 EUR"), infos);
        // Only two tickets arrive over all the calls.
        assertEquals(2, messages.stream().filter(m -> m.getType() == MessageType.TICKET).count());
    }

    @Test
    public void refusalsAndMissingInit() throws Exception {
        StandIns.mmrTls();
        List<BufferedInputStream> certificats = certificats();
        // Each line uses a fresh instance; a blank acceptor " " fails with ACCEPTOR_PARAM_EMPTY,
        // while terminal 0 is not thrown but returned as UNKNOWN_TERM.
        attendreErreur(PhaCaisseError.NO_INITED, () -> caisse(() -> true, 10092).cancellation(certificats));
        attendreErreur(PhaCaisseError.NO_INITED, () -> caisse(() -> true, 10092).debit(1234, "42", certificats));
        attendreErreur(PhaCaisseError.LICENCE_ERROR, () -> caisse(() -> false, 10092).init(7, TypeAuthorisation.NEVER, 0, "1234567", 5000, certificats));
        attendreErreur(PhaCaisseError.ACCEPTOR_PARAM_EMPTY, () -> caisse(() -> true, 10092).init(7, TypeAuthorisation.NEVER, 0, " ", 5000, certificats));
        assertEquals(InitStatus.UNKNOWN_TERM, caisse(() -> true, 10092).init(0, TypeAuthorisation.NEVER, 0, "1234567", 5000, certificats));

        PhaCaisseOffizzyImpl caisse = caisse(() -> true, 10092);
        caisse.init(7, TypeAuthorisation.NEVER, 0, "1234567", 5000, certificats);
        attendreErreur(PhaCaisseError.REFUSED, () -> caisse.debit(200000, "42", certificats));
    }

    @Test
    public void serverThatNeverRepliesGivesTimeout() throws Exception {
        // This TLS server reads and discards all input and never writes, so init with a timeout of
        // 300 must end in TIMEOUT.
        try (ServerSocket muet = OffizzyMmr.tlsServer(0)) {
            StandIns.start(muet, server -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().transferTo(OutputStream.nullOutputStream());
                }
            });
            List<BufferedInputStream> certificats = certificats();
            attendreErreur(PhaCaisseError.TIMEOUT, () -> caisse(() -> true, muet.getLocalPort()).init(7, TypeAuthorisation.NEVER, 0, "1234567", 300, certificats));
        }
    }

    @Test
    public void entryAndAbortMessagesReachTheListeners() throws Exception {
        // The client and mmr sockets are the two ends of one loopback connection, so bytes written
        // on mmr reach the listener through client.
        try (ServerSocket serveur = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), serveur.getLocalPort());
             Socket mmr = serveur.accept()) {
            // An entry prompt followed by an abort frame; closing mmr afterwards ends the stream.
            mmr.getOutputStream().write(OffizzyDecoderTest.trame("SCODE ?004030"));
            mmr.getOutputStream().write(OffizzyDecoderTest.trame("X"));
            mmr.close();
            // run() is called on the test thread and reads until the closed stream ends, so both
            // frames have been delivered before the assertions.
            new MMRResponseListener(client, List.of(listener)).run();
        }
        assertEquals(List.of(MessageType.ENTRY, MessageType.ABORT_ENTRY), messages.stream().map(AbstractPinPadMessage::getType).collect(Collectors.toList()));
        assertEquals("CODE ?", messages.get(0).getMessage());
    }
}
