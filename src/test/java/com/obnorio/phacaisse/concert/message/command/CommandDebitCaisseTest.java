/*
 * Checks that a 1234 debit command formats to the full expected tag string, and that its info text
 * follows the default locale, shown here as "12,34" under France.
 */
package com.obnorio.phacaisse.concert.message.command;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class CommandDebitCaisseTest {

    @Test
    public void formatGivesTheWholeConcertCommand() throws Exception {
        CommandDebitCaisse command = new CommandDebitCaisse(1234);
        assertEquals("CZ0040320CJ012330403561137CA00201CB0041234CD0010CE003978CK003120", command.format());

        // The default locale is global to the JVM, so it is saved and restored in finally to keep
        // later tests unaffected.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("DEBIT 12,34 EUR", command.buildMessageInfo());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
