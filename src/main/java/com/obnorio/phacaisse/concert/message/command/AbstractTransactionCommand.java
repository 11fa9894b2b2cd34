/*
 * Builds a transaction command for an amount in cents. The constructor appends the amount, action
 * type, currency and ticket handling tags after the header tags that Command adds, so they are
 * formatted in that order. buildMessageInfo renders a readable summary, and subclasses supply only
 * the action type.
 */
package com.obnorio.phacaisse.concert.message.command;

import com.obnorio.phacaisse.concert.message.tags.TagCodeDevise;
import com.obnorio.phacaisse.concert.message.tags.TagGestionTicket;
import com.obnorio.phacaisse.concert.message.tags.TagMontant;
import com.obnorio.phacaisse.concert.message.tags.TagTypeActionTransaction;
import com.obnorio.phacaisse.concert.message.tags.types.TypeActionTransaction;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTicket;

import java.text.DecimalFormat;

public abstract class AbstractTransactionCommand extends Command {

    private final TagCodeDevise tagCodeDevise = new TagCodeDevise();
    private final int montantCentimes;

    AbstractTransactionCommand(int montantCentimes) {
        this.montantCentimes = montantCentimes;
        tags.add(new TagMontant(montantCentimes));
        // getTypeTransaction runs here, inside the parent constructor, before any subclass field
        // is set, so an override must not depend on its own fields; the credit and debit commands
        // return constants.
        tags.add(new TagTypeActionTransaction(getTypeTransaction()));
        tags.add(tagCodeDevise);
        tags.add(new TagGestionTicket(TypeTicket.CLIENT_COMMERCANT));
    }

    abstract TypeActionTransaction getTypeTransaction();

    public String buildMessageInfo() {
        return getTypeTransaction().name() + " " + convertirEnMontantAffichable(montantCentimes) + " " + tagCodeDevise.getPrintableValue();
    }

    /**
     * Méthode pour convertir un montant en centimes en une chaîne décimale affichable
     *
     * @param montantCentimes le montant en centimes
     * @return la chaîne décimale avec deux chiffres après la virgule
     */
    private String convertirEnMontantAffichable(int montantCentimes) {
        // Example: 1234 cents gives 12.34 and 5 gives 0.05. The separator follows the default
        // locale, so it may be a comma.
        DecimalFormat df = new DecimalFormat("#0.00");
        double montantEuros = montantCentimes / 100.0;
        return df.format(montantEuros);
    }
}
