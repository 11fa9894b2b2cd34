/*
 * Lists transaction action types, each pairing a one-character code written in the ACTION tag with
 * a printable label. The of lookup turns a received code back into its entry.
 */
package com.obnorio.phacaisse.concert.message.tags.types;

public enum TypeActionTransaction {

    DEBIT("0", "DEBIT"),
    CREDIT("1", "CREDIT (Remboursement)"),
    ANNULATION("2", "ANNULATION"),
    DUPLICATA("3", "DUPLICARA"),
    PREAUTO("4", "PRE AUTO"),
    VALIDPREAUTO("5", "VALID PRE AUTO"),
    ANNULPREAUTO("6", "ANNUL PRE AUTO");

    private final String code;
    private final String libelle;

    private TypeActionTransaction(final String code, final String libelle) {

        this.code = code;
        this.libelle = libelle;
    }

    public String getCode() {

        return code;
    }

    public String getLibelle() {

        return libelle;
    }

    /**
     * Linear search by code: "0" gives DEBIT and "6" gives ANNULPREAUTO. Any other value,
     * including null, matches nothing and throws IllegalArgumentException.
     */
    public static TypeActionTransaction of(final String value) {

        for (final TypeActionTransaction typeActionTransaction : values()) {

            if (typeActionTransaction.code.equals(value)) {
                return typeActionTransaction;
            }
        }

        throw new IllegalArgumentException("Impossible de determiner le statut de l'action effectuee sur le terminal.");
    }

}
