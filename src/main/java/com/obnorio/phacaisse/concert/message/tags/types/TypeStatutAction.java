/*
 * Lists the three action statuses a terminal reports, each pairing a two-digit code with a
 * printable label. TagStatutAction resolves received codes through of.
 */
package com.obnorio.phacaisse.concert.message.tags.types;

public enum  TypeStatutAction {
    OPERATION_NON_EFFECTUEE("01", "OPERATION NON EFFECTUEE"),
    OPERATION_EFFECTUEE("10", "OPERATION EFFECTUEE"),
    REQUETE_PRISE_EN_COMPTE("11", "REQUETE PRISE EN COMPTE");

    private final String code;
    private final String libelle;

    private TypeStatutAction(final String code, final String libelle) {

        this.code = code;
        this.libelle = libelle;
    }

    /**
     * Exact string match: "10" gives OPERATION_EFFECTUEE. Any code not listed, such as "00",
     * throws IllegalArgumentException instead of returning null.
     */
    public static TypeStatutAction of(final String value) {

        for (final TypeStatutAction typeStatutTerminal : values()) {
            if (typeStatutTerminal.code.equals(value)) {

                return typeStatutTerminal;
            }
        }
        throw new IllegalArgumentException("Impossible de determiner le statut de l'action effectuee sur le terminal.");
    }

    public String getCode() {

        return code;
    }

    public String getLibelle() {

        return libelle;
    }
}
