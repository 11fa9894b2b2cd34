/*
 * Maps each two-letter tag code to a label, a declared value size and a factory that turns a
 * decoded value string into the matching AbstractTagCaisse subclass. AbstractTagCaisse.format
 * writes the code, then getTaille, then the value, so the size kept here must agree with the
 * length of the value. MONTANT is declared with -1, and each TagMontant overwrites its size
 * through setTaille. That makes the size field state shared by everyone using the constant, which
 * buildTag reads under a lock on TypeTag.class. Lookup by code goes through of, then
 * createTagCaisse builds the tag.
 */
package com.obnorio.phacaisse.concert.message.tags.types;

import com.obnorio.phacaisse.concert.message.tags.AbstractTagCaisse;
import com.obnorio.phacaisse.concert.message.tags.TagCodeDevise;
import com.obnorio.phacaisse.concert.message.tags.TagComplementStatutAction;
import com.obnorio.phacaisse.concert.message.tags.TagGestionTicket;
import com.obnorio.phacaisse.concert.message.tags.TagIdentifiantProtocoleCaisse;
import com.obnorio.phacaisse.concert.message.tags.TagMontant;
import com.obnorio.phacaisse.concert.message.tags.TagNumeroCaisse;
import com.obnorio.phacaisse.concert.message.tags.TagStatutAction;
import com.obnorio.phacaisse.concert.message.tags.TagTicket;
import com.obnorio.phacaisse.concert.message.tags.TagTypeActionTransaction;
import com.obnorio.phacaisse.concert.message.tags.TagVersionProtocole;

public enum TypeTag {

    VERSION_PROTOCOLE("CZ", "VERSION PROTOCOLE", 4) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagVersionProtocole();
        }
    },
    IPC("CJ", "IDENTIFIANT PROTOCOLE CAISSE", 12) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagIdentifiantProtocoleCaisse();
        }
    },
    NUMERO_CAISSE("CA", "NUMERO DE LA CAISSE", 2) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagNumeroCaisse();
        }
    },
    /**
     * Parses the value as decimal cents with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException; "1250" becomes an amount of 1250.
     */
    MONTANT("CB", "MONTANT", -1) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagMontant(Integer.parseInt(valeur));
        }
    },
    ACTION("CD", "TYPE D'ACTION", 1) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagTypeActionTransaction(TypeActionTransaction.of(valeur));
        }
    },
    DEVISE("CE", "CODE DEVISE", 3) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagCodeDevise();
        }
    },
    STATUT_ACTION("AE", "STATUT DE L'ACTION", 2) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagStatutAction(valeur);
        }
    },
    /**
     * Keeps only the first two characters, so "01ABC" resolves to TRANSACTION_AUTORISEE. A value
     * shorter than two characters becomes "", which matches no code and makes
     * TypeComplementStatutAction.of throw.
     */
    COMPLEMENT_STATUT_ACTION("AF", "COMPLEMENT STATUT DE L'ACTION", -1) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagComplementStatutAction(valeur.length() > 1 ? valeur.substring(0, 2) : "");
        }
    },
    /**
     * The ticket value is itself a sequence of sub-tags, which TagTicket's constructor splits into
     * its management and data parts.
     */
    TICKET("ZT", "TICKET", -1) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagTicket(valeur);
        }
    },
    GESTION_TICKET("CK", "GESTION DE TICKET", 3) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagGestionTicket(TypeTicket.of(valeur));
        }
    },

    DONNEES_TICKET("AK", "DONNEES_TICKET", -1) {
        @Override
        public AbstractTagCaisse createTagCaisse(String valeur) {

            return new TagDonneesTicket(valeur);
        }
    };

    private final String code;
    private final String libelle;
    /**
     * Not final: setTaille changes it on the shared constant, and the new size stays until the
     * next call.
     */
    private int taille;

    private TypeTag(final String code, final String libelle, final int taille) {

        this.code = code;
        this.libelle = libelle;
        this.taille = taille;
    }

    public String getCode() {

        return code;
    }

    /**
     * Pads to three digits for the length field, so 4 becomes "004" and 12 becomes "012".
     */
    public String getTaille() {

        return String.format("%03d", taille);
    }

    /**
     * Only TagMontant calls this here, setting MONTANT's size to the length of its formatted
     * amount.
     */
    public void setTaille(int taille) {

        this.taille = taille;
    }

    public String getLibelle() {

        return libelle;
    }

    /**
     * Returns null for an unknown code, unlike the other lookup enums here, which throw. Callers
     * must check the result before calling createTagCaisse.
     */
    public static TypeTag of(final String value) {

        for (final TypeTag tag : values()) {

            if (tag.code.equals(value)) {

                return tag;
            }
        }

        return null;
    }

    /**
     * Each constant builds its own tag type from the raw value read after the tag header. The
     * version, IPC, cash-register and currency constants ignore the argument.
     */
    public abstract AbstractTagCaisse createTagCaisse(String valeur);
}
