package com.obnorio.phacaisse.concert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.concert.commands.ConcertPinPanTicket;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTicket;
import com.obnorio.phacaisse.concert.transport.PhaCaisseConcertTransport;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.types.PhaCaisseError;
import com.obnorio.stubs.StandIns;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PhaCaisseConcertImplTest {

    private final List<AbstractPinPadMessage> messages = new ArrayList<>();

    private PhaCaisseConcertImpl caisse(int port) {
        PhaCaisseConcertImpl caisse = new PhaCaisseConcertImpl(new PhaCaisseConcertTransport());
        caisse.setHost("127.0.0.1");
        caisse.setPort(port);
        caisse.addListener(new PinPadMsgListener() {
            @Override
            public void onMessage(AbstractPinPadMessage message) {
                messages.add(message);
            }

            @Override
            public void onError(String message) {
                fail(message);
            }
        });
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
            caisse.debit(1234, null);
            fail();
        } catch (PhaCaisseException e) {
            assertEquals(PhaCaisseError.CONCERT_TIMEOUT, e.getType());
        }
    }
}
