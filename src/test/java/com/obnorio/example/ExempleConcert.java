package com.obnorio.example;

import com.obnorio.core.biz.service.spring.SpringLoader;
import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.concert.IPhaCaisseConcert;
import com.obnorio.phacaisse.concert.ProtocoleConcertConstants;
import com.obnorio.phacaisse.exception.PhaCaisseException;

/**
 * Exemple : le service Concert trouvé par SpringLoader dans le contexte nommé par
 * -Dspring.context.location (com.obnorio.example.ExempleContext), pointé sur le terminal
 * (stubs/ConcertTerminal.java sur 127.0.0.1), effectue un débit de 12,34 EUR.
 * <p>
 * {@code mvn -q test-compile exec:java}
 */
public final class ExempleConcert {

    private ExempleConcert() {
    }

    public static void main(String[] args) throws PhaCaisseException {
        IPhaCaisseConcert concert = SpringLoader.getServiceMetier(IPhaCaisseConcert.class, "IPhaCaisse.concert");
        concert.setHost("127.0.0.1");
        concert.setPort(ProtocoleConcertConstants.PORT_CONCERT_DEFAUT);
        concert.addListener(new PinPadMsgListener() {
            @Override
            public void onMessage(AbstractPinPadMessage message) {
                System.out.println("Message du TPE (" + message.getType() + ") : " + message.getMessage());
            }

            @Override
            public void onError(String message) {
                System.out.println("Erreur du TPE : " + message);
            }
        });
        try {
            System.out.println("Résultat du débit : " + concert.debit(1234, "42"));
        } finally {
            SpringLoader.close();
        }
    }
}
