/*
 * Lists ticket-printing options, each pairing a three-digit value written in the GESTION_TICKET
 * tag with a printable label. The of lookup resolves received values for TagTicket and TypeTag.
 */
package com.obnorio.phacaisse.concert.message.tags.types;

public enum TypeTicket {

    CLIENT("100", "Ticket client"),
    COMMERCANT("110", "Ticket commercant"),
    CLIENT_COMMERCANT("120", "Tickets client et commercant"),
    RENONCIATION_CLIENT("130", "Renonciation ticket client"),
    RENONCIATION_CLIENT_COMMERCANT("140", "Renonciation tickets client et commercant");

    final private String value;
    final private String libelle;

    private TypeTicket(final String value, final String libelle) {

        this.value = value;
        this.libelle = libelle;
    }

    public String getValue() {
        return value;
    }

    public String getLibelle() {
        return libelle;
    }

    /**
     * Matches the exact three-digit string: "120" gives CLIENT_COMMERCANT. Any other value,
     * including null, throws IllegalArgumentException.
     */
    public static TypeTicket of(final String value) {

        for (final TypeTicket ticketType : values()) {

            if (ticketType.value.equals(value)) {

                return ticketType;
            }
        }

        throw new IllegalArgumentException("Impossible de determiner le type  de ticket.");
    }

}
