package com.obnorio.phacaisse.concert.message.tags.types;

/**
 * Devises de la transaction. La valeur est le code numérique ISO 4217 sur trois caractères que
 * porte le tag "CE".
 */
public enum TypeDevise {

    EURO("978", "EUR");

    private final String value;
    private final String libelle;

    private TypeDevise(final String value, final String libelle) {

        this.value = value;
        this.libelle = libelle;
    }

    public String getValue() {

        return value;
    }

    public String getLibelle() {

        return libelle;
    }
}
