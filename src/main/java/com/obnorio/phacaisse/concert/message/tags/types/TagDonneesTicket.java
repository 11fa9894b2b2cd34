/*
 * Carries raw ticket data under the DONNEES_TICKET type. TagTicket builds it from the second
 * sub-tag with its five-character header removed, and the data string is returned unchanged as the
 * value.
 */
package com.obnorio.phacaisse.concert.message.tags.types;

import com.obnorio.phacaisse.concert.message.tags.AbstractTagCaisse;

public class TagDonneesTicket extends AbstractTagCaisse {

    private String ticketData;

    public TagDonneesTicket(String data) {

        this.ticketData = data;
    }

    @Override
    public TypeTag getType() {

        return TypeTag.DONNEES_TICKET;
    }

    @Override
    public String getValue() {

        return ticketData;
    }
    @Override
    public String getPrintableValue() {

        return "DONNEES TICKET";
    }
}
