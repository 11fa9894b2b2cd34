/*
 * Lists the complementary action statuses a terminal can report, each pairing a two-digit code
 * from "00" to "13" with a printable label. TagComplementStatutAction resolves received codes
 * through of, and TypeTag.COMPLEMENT_STATUT_ACTION trims the raw value to two characters before
 * that lookup.
 */
package com.obnorio.phacaisse.concert.message.tags.types;

public enum TypeComplementStatutAction {

    INCONNU("00", "INCONNU"),
    TRANSACTION_AUTORISEE("01", "TRANSACTION AUTORISÉE"),
    APPEL_PHONIE("02","APPEL PHONIE"),
    FORCAGE("03", "FORÇAGE"),
    REFUSEE("04", "OPERATION REFUSÉE"),
    INTERDITE("05","OPERATION INTERDITE"),
    ABANDON("06", "ABANDON"),
    NON_ABOUTIE("07", "OPERATION NON ABOUTIE"),
    TIME_OUT("08","TIME-OUT SAISIE"),
    ERREUR_FORMAT_MESSAGE("09","ERREUR FORMAT MESSAGE"),
    ERREUR_SELECTION("10", "ERREUR sélection"),
    ABANDON_OPERATEUR("11", "ABANDON OPERATEUR"),
    ACTION_DEMANDEE_INCONNUE("12", "ACTION DEMANDÉE INCONNUE"),
    DEVISE_NON_SUPPORTEE("13", "DEVISE NON SUPPORTÉE");


    private final String code;
    private final String libelle;

    private TypeComplementStatutAction(final String code, final String libelle) {

        this.code = code;
        this.libelle = libelle;
    }

    /**
     * Compares the exact string, so "1" does not match "01". An empty string, as produced for
     * too-short values, or any unlisted code throws IllegalArgumentException.
     */
    public static TypeComplementStatutAction of(final String value) {

        for (final TypeComplementStatutAction subType : values()) {
            if (subType.code.equals(value)) {

                return subType;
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
