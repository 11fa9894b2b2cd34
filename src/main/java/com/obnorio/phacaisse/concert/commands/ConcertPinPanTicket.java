/*
 * Holds a TICKET-type pin pad message, whose text the parent decodes up to the first zero byte,
 * together with the ticket type that was requested.
 */
package com.obnorio.phacaisse.concert.commands;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTicket;

public class ConcertPinPanTicket extends ConcertPinPadMessage {

    private TypeTicket typeDemandeTicket;

    public ConcertPinPanTicket(TypeTicket typeDemandeTicket, byte[] donneeBrute) {
        super(donneeBrute, AbstractPinPadMessage.MessageType.TICKET);
        this.typeDemandeTicket = typeDemandeTicket;
    }

    public TypeTicket getTypeDemandeTicket() {
        return typeDemandeTicket;
    }

}
