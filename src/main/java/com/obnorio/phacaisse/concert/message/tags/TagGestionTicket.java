/*
 * Wraps a TypeTicket under the GESTION_TICKET type. The ticket's three-digit value is what format
 * writes, which matches the declared size of 3, and its label is the printable value.
 */
package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTicket;

public class TagGestionTicket extends AbstractTagCaisse {

    private TypeTicket typeDemandeTicket;

    /**
     * The ticket type is taken as given; TypeTag.GESTION_TICKET and TagTicket resolve it through
     * TypeTicket.of first.
     */
    public TagGestionTicket(TypeTicket typeDemandeTicket) {
        this.typeDemandeTicket = typeDemandeTicket;
    }

    @Override
    public TypeTag getType() {

        return TypeTag.GESTION_TICKET;
    }

    @Override
    public String getValue() {

        return typeDemandeTicket.getValue();
    }

    @Override
    public String getPrintableValue() {

        return typeDemandeTicket.getLibelle();
    }

    public TypeTicket getTypeDemandeTicket() {

        return typeDemandeTicket;
    }

}
