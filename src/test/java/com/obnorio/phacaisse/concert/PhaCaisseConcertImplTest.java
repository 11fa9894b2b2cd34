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

import java.net.InetAddress;
import java.net.ServerSocket;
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
        assertEquals(PhaCaisseConcertImpl.DISPAY, caisse(5000).credit(500, null));

        assertEquals(4, messages.size());
        assertTrue(messages.get(0).getMessage().startsWith("CREDIT 5"));
        assertEquals("OPERATION EFFECTUEE", messages.get(1).getMessage());
        assertEquals(TypeTicket.CLIENT, ((ConcertPinPanTicket) messages.get(2)).getTypeDemandeTicket());
        assertEquals(TypeTicket.COMMERCANT, ((ConcertPinPanTicket) messages.get(3)).getTypeDemandeTicket());
    }

    @Test
    public void terminalThatNeverAnswersGivesConcertTimeout() throws Exception {
        try (ServerSocket muet = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            PhaCaisseConcertImpl caisse = caisse(muet.getLocalPort());
            caisse.setTimeout(1);
            attendreErreur(PhaCaisseError.CONCERT_TIMEOUT, () -> caisse.debit(1234, null));
        }
    }
}
