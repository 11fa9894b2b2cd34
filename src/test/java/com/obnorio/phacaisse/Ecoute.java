/*
 * Collects what a terminal reports into two synchronized lists that tests read once a command has
 * returned, and offers attendreErreur, which runs a command and passes only when it throws a
 * PhaCaisseException of the expected PhaCaisseError type. The lists are synchronized because
 * callbacks can arrive from a reader thread other than the test's own thread, as in
 * MMRResponseListenerTest.
 */
package com.obnorio.phacaisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.types.PhaCaisseError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listener that keeps the terminal's messages and errors; and the check of a command's
 * PhaCaisseError.
 */
public class Ecoute implements PinPadMsgListener {

    public interface Commande {
        /**
         * Declared to throw Exception, so a lambda can call any method that throws checked
         * exceptions.
         */
        void executer() throws Exception;
    }

    public final List<AbstractPinPadMessage> messages = Collections.synchronizedList(new ArrayList<>());
    public final List<String> erreurs = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onMessage(AbstractPinPadMessage message) {
        messages.add(message);
    }

    @Override
    public void onError(String message) {
        erreurs.add(message);
    }

    public static void attendreErreur(PhaCaisseError attendue, Commande commande) throws Exception {
        try {
            commande.executer();
            // fail() throws an AssertionError, which is not a PhaCaisseException, so it escapes
            // the catch below; any other exception type from the command escapes too.
            fail();
        } catch (PhaCaisseException e) {
            assertEquals(attendue, e.getType());
        }
    }
}
