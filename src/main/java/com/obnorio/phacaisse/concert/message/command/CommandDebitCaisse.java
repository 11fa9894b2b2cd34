/*
 * Transaction command whose action tag is DEBIT for the given amount in cents; all tags and the
 * summary text come from AbstractTransactionCommand.
 */
package com.obnorio.phacaisse.concert.message.command;

import com.obnorio.phacaisse.concert.message.tags.types.TypeActionTransaction;

public class CommandDebitCaisse extends AbstractTransactionCommand {

    public CommandDebitCaisse(int montantCentimes) {
        super(montantCentimes);
    }

    @Override
    TypeActionTransaction getTypeTransaction() {
        return TypeActionTransaction.DEBIT;
    }

}
