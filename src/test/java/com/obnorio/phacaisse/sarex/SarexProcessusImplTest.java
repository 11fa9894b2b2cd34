package com.obnorio.phacaisse.sarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obnorio.phacaisse.Ecoute;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.PhaCaisseError;
import com.obnorio.phacaisse.types.TypeAuthorisation;
import com.obnorio.stubs.StandIns;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SarexProcessusImpl against the daemon stand-in on 127.0.0.1:9010; other loopback addresses serve
 * the cases that the stand-in has not.
 */
public class SarexProcessusImplTest {

    private final SarexProcessusImpl sarex = new SarexProcessusImpl();

    @Before
    public void setUp() throws Exception {
        StandIns.sarex();
        System.setProperty("server", "127.0.0.1");
    }

    @After
    public void tearDown() {
        System.clearProperty("server");
    }

    /**
     * Debits the given amount, always with "1234567" as the second argument, and expects the given
     * error.
     */
    private void attendreErreur(PhaCaisseError attendue, int montant) throws Exception {
        Ecoute.attendreErreur(attendue, () -> sarex.debit(montant, "1234567"));
    }

    private void init() throws PhaCaisseException {
        // Init must succeed, so any test calling this fails if the property or the daemon is
        // missing.
        assertEquals(InitStatus.SUCCESS, sarex.init(7, TypeAuthorisation.NEVER, 0, "1234567", 10));
    }

    @Test
    public void debitChequeAndCreditSucceed() throws Exception {
        init();
        assertEquals("", sarex.debit(1500, "1234567"));
        assertEquals("", sarex.encaisserCheque(1500, "1234567"));
        assertEquals("", sarex.credit(1500, "1234567"));
    }

    @Test
    public void initIsNeededAndNeedsTheServerProperty() throws Exception {
        attendreErreur(PhaCaisseError.NO_INITED, 1500);
        // Without the property, init itself throws NO_INITED with "Configuration incorrecte"; once
        // set again it succeeds, and after shutdown debits are refused again.
        System.clearProperty("server");
        try {
            init();
            fail();
        } catch (PhaCaisseException e) {
            assertEquals(PhaCaisseError.NO_INITED, e.getType());
            assertEquals("Configuration incorrecte", e.getMessage());
        }
        System.setProperty("server", "127.0.0.1");
        init();
        sarex.shutdown();
        attendreErreur(PhaCaisseError.NO_INITED, 1500);
    }

    @Test
    public void refusedAmountAndDaemonNotRunning() throws Exception {
        init();
        attendreErreur(PhaCaisseError.REFUSED, 200000);
        System.setProperty("server", "127.0.0.2");
        init();
        attendreErreur(PhaCaisseError.NO_RESPOND, 1500);
    }

    @Test
    public void replyLinesRules() throws Exception {
        // The replies are served in order to four debits: "ret = 6" with spaces after a comment
        // and a blank line gives ABORTED, "ret=0" followed by the stray line "PB" gives IO_ERROR,
        // a comment alone gives NO_RESPOND, and "|" splits "ret=4" into a second write 150 ms
        // later, which gives REFUSED.
        String[] reponses = {"# commentaire\n\nret = 6\n", "ret=0\nPB\n", "# sans code\n", "# en deux\n|ret=4\n"};
        try (ServerSocket serveur = new ServerSocket(9010, 50, InetAddress.getByName("127.0.0.3"))) {
            StandIns.start(serveur, server -> {
                for (String reponse : reponses) {
                    try (Socket socket = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                        // The request ends with an empty line.
                        while (!in.readLine().isEmpty()) {
                            // Lit la requête jusqu'à la ligne vide.
                        }
                        for (String morceau : reponse.split("\\|")) {
                            socket.getOutputStream().write(morceau.getBytes(StandardCharsets.UTF_8));
                            Thread.sleep(150);
                        }
                        // The server waits for one more line or the end of the stream from the
                        // client before closing the socket.
                        in.readLine();
                    }
                }
            });
            System.setProperty("server", "127.0.0.3");
            init();
            attendreErreur(PhaCaisseError.ABORTED, 1500);
            attendreErreur(PhaCaisseError.IO_ERROR, 1500);
            attendreErreur(PhaCaisseError.NO_RESPOND, 1500);
            attendreErreur(PhaCaisseError.REFUSED, 1500);
        }
    }
}
