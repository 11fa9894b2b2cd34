/*
 * Lists the selection and input actions, each pairing a one-letter code with a label. Unlike the
 * other type enums here, it exposes no getters and no lookup by code.
 */
package com.obnorio.phacaisse.concert.message.tags.types;

public enum  TypeActionSelectionSaisie {
    ACTIVATION("A", "ACTIVATION D'UNE APPLICATION"),
    TELECOLLECTE("B", "TELECOLLECTE"),
    MENU("C", "AFFICHAGE D'UN MENUI"),
    QUESTION("D", "AFFICHAGE D'UNE QUESTION"),
    IDENTIFICATION("I", "IDENTIFICATION"),
    IMPRESSION("P", "IMPRESSION SUR LE TERMINAL D'UN BUFFER TRANSMIS PAR LA CAISSE");

    private final String code;
    private final String libelle;

    private TypeActionSelectionSaisie(final String code, final String libelle) {

        this.code = code;
        this.libelle = libelle;
    }

}
