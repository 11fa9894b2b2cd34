package com.obnorio.phacaisse.offizzy;

import static com.obnorio.phacaisse.Ecoute.attendreErreur;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnorio.phacaisse.Ecoute;
import com.obnorio.phacaisse.ILicence;
import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.commands.AbstractPinPadMessage.MessageType;
import com.obnorio.phacaisse.offizzy.threadecoute.OffizzyThreadEcoute;
import com.obnorio.phacaisse.offizzy.transport.OffizzyTransport;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.PhaCaisseError;
import com.obnorio.phacaisse.types.SingleKeyEntryType;
import com.obnorio.phacaisse.types.TypeAuthorisation;
import com.obnorio.phacaisse.types.TypeDuplicate;
import com.obnorio.stubs.StandIns;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PhaCaisseImpl joined as Spring joins it, against the MMR stand-in in plain mode (9093), whose
 * replies come back to OffizzyThreadEcoute on port 9092.
 */
public class PhaCaisseImplTest {

    private final Ecoute listener = new Ecoute();
    private final List<AbstractPinPadMessage> messages = listener.messages;
    /**
     * Every instance built by caisse(), kept so that tearDown shuts it down even when the test
     * fails partway.
     */
    private final List<PhaCaisseImpl> caisses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIns.mmrPlain();
    }

    @After
    public void tearDown() {
        // Runs on every created instance, including ones whose init failed or never ran.
        caisses.forEach(PhaCaisseImpl::shutdown);
    }

    private PhaCaisseImpl caisse(ILicence licence) {
        // ILicence is given as a lambda, so () -> true and () -> false choose whether init passes
        // the licence check.
        PhaCaisseImpl caisse = new PhaCaisseImpl(licence, new OffizzyThreadEcoute(), new OffizzyTransport("127.0.0.1", 9093));
        caisse.addListener(listener);
        caisses.add(caisse);
        return caisse;
    }

    @Test
    public void eachCommandGetsItsReplyOnTheListeningPort() throws Exception {
        PhaCaisseImpl caisse = caisse(() -> true);
        assertEquals(InitStatus.SUCCESS, caisse.init(7, TypeAuthorisation.NEVER, 0, "1234567", 5000));
        // The expected number is the acceptor "1234567", then "42" padded to eight digits as
        // "00000042", then six more digits.
        assertTrue(caisse.debit(1234, "42").matches("123456700000042\\d{6}"));
        assertTrue(caisse.credit(500, "42").matches("123456700000042\\d{6}"));
        caisse.duplicate(TypeDuplicate.CARDHOLDER, "42");
        caisse.printConfiguration("42");
        caisse.initConnection("42");
        caisse.teleDiagnostic("42");
        caisse.annulerDernierDebit(1234, "42");
        caisse.cancellation();
        caisse.sendEntryResponse(SingleKeyEntryType.VAL, "42");

        // Of the eleven calls, exactly seven produce a MESSAGE-type info; the debit's info comes
        // first and the next message is already a ticket.
        assertEquals(7, messages.stream().filter(m -> m.getType() == MessageType.MESSAGE).count());
        assertEquals("DEBIT 12,34 EUR", messages.get(0).getMessage());
        assertEquals(MessageType.TICKET, messages.get(1).getType());
    }

    @Test
    public void refusalsAndMissingInit() throws Exception {
        attendreErreur(PhaCaisseError.NO_INITED, () -> caisse(() -> true).debit(1234, "42"));
        attendreErreur(PhaCaisseError.LICENCE_ERROR, () -> caisse(() -> false).init(7, TypeAuthorisation.NEVER, 0, "1234567", 5000));
        PhaCaisseImpl caisse = caisse(() -> true);
        caisse.init(7, TypeAuthorisation.NEVER, 0, "1234567", 5000);
        attendreErreur(PhaCaisseError.REFUSED, () -> caisse.debit(200000, "42"));
    }

    @Test
    public void aNewInitAfterAFailedOneKeepsTheListeningThread() throws Exception {
        PhaCaisseImpl caisse = caisse(() -> true);
        // Terminal 0 gives UNKNOWN_TERM; init with terminal 7 on the same instance must then
        // succeed and debit, and no listener error may be reported in between.
        assertEquals(InitStatus.UNKNOWN_TERM, caisse.init(0, TypeAuthorisation.NEVER, 0, "1234567", 5000));
        assertEquals(InitStatus.SUCCESS, caisse.init(7, TypeAuthorisation.NEVER, 0, "1234567", 5000));
        assertTrue(caisse.debit(1234, "42").matches("123456700000042\\d{6}"));
        assertEquals(List.of(), listener.erreurs);
    }

    @Test
    public void aResetConnectionIsReportedAndTheNextRepliesStillArrive() throws Exception {
        PhaCaisseImpl caisse = caisse(() -> true);
        caisse.init(7, TypeAuthorisation.NEVER, 0, "1234567", 5000);
        // A raw client on listening port 9092 sends one byte, and with SO_LINGER set to 0 its
        // close resets the connection instead of ending it normally.
        try (Socket coupee = new Socket(InetAddress.getLoopbackAddress(), 9092)) {
            coupee.getOutputStream().write(2);
            coupee.setSoLinger(true, 0);
        }
        assertTrue(caisse.debit(1234, "42").matches("123456700000042\\d{6}"));
        // The reset produces exactly this one error, and the debit after it still receives its
        // reply.
        assertEquals(List.of("Impossible de lire les messages provenant de PayPharma"), listener.erreurs);
    }

    @Test
    public void shutdownFreesTheListeningPortForANewInit() throws Exception {
        PhaCaisseImpl caisse = caisse(() -> true);
        caisse.init(7, TypeAuthorisation.NEVER, 0, "1234567", 5000);
        // After shutdown the instance counts as not inited, and a new init must be able to open
        // the listening port again.
        caisse.shutdown();
        attendreErreur(PhaCaisseError.NO_INITED, () -> caisse.debit(1234, "42"));
        assertEquals(InitStatus.SUCCESS, caisse.init(7, TypeAuthorisation.NEVER, 0, "1234567", 5000));
        assertTrue(caisse.debit(1234, "42").matches("123456700000042\\d{6}"));
    }
}
