/*
 * Checks what MobilePay sends back to JavaScript for DISPAY and OFFIZZY payments, failed
 * connections, bad arguments and an unhandled action. Each test starts a payment through the host
 * and waits with attendre for a given count of results with one status and keepCallback value. It
 * then reads a locked copy of the list and parses each message as JSON. A successful payment is
 * awaited as one OK result without keepCallback, while refusals and connection failures are
 * awaited as two ERROR results that keep the callback.
 */
package com.obnorio.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;

import com.obnorio.stubs.StandIns;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MobilePay run by Cordova's PluginManager under Robolectric, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MobilePayTest {

    private MobilePayHost hote;

    @Before
    public void setUp() throws Exception {
        // StandIns.concert and StandIns.mmrTls are called before the host is built, so the plug-in
        // created for each test runs after them.
        StandIns.concert();
        StandIns.mmrTls();
        hote = new MobilePayHost();
    }

    private void payer(int montant, String ipTpe, String protocole) {
        // Builds the seven-entry argument array the tests use, with the amount in cents first and
        // the terminal address and protocol last. For example, 1234 is expected to show as 12,34
        // EUR.
        hote.exec("startPayement", "[" + montant + ",\"42\",7,\"1234567\",\"127.0.0.1\",\"" + ipTpe + "\",\"" + protocole + "\"]");
    }

    private static JSONObject json(PluginResult resultat) throws JSONException {
        return new JSONObject(resultat.getStrMessage());
    }

    private static JSONObject ticket(PluginResult resultat) throws JSONException {
        // A ticket result carries its ticket as a JSON string inside the message, so it is parsed
        // twice.
        return new JSONObject(json(resultat).getString("ticket"));
    }

    private static long nombre(List<PluginResult> resultats, PluginResult.Status status, boolean keepCallback) {
        // Compares with the ordinal because PluginResult stores its status as an int.
        return resultats.stream().filter(r -> r.getStatus() == status.ordinal() && r.getKeepCallback() == keepCallback).count();
    }

    private List<PluginResult> resultats() {
        synchronized (hote.resultats) {
            // Copies under the host's lock so the callback cannot add a result while the list is
            // read.
            return List.copyOf(hote.resultats);
        }
    }

    @Test
    public void dispayDebitCompletesAfterProgressStatusAndTickets() throws Exception {
        payer(1234, "127.0.0.1", "DISPAY");
        // The single closing OK result marks the end. The five results are then two messages, the
        // customer ticket, the merchant ticket and the completed result.
        assertTrue(hote.attendre(r -> nombre(r, PluginResult.Status.OK, false) == 1));

        List<PluginResult> r = resultats();
        assertEquals(5, r.size());
        assertTrue(json(r.get(0)).getString("message").startsWith("DEBIT 12"));
        assertEquals("OPERATION EFFECTUEE", json(r.get(1)).getString("message"));
        assertEquals("CLIENT", ticket(r.get(2)).getString("typeTicket"));
        assertEquals("TICKET CLIENT\nDEBIT\nMONTANT 12,34 EUR\nOPERATION ACCEPTEE", ticket(r.get(2)).getString("contenuTicket"));
        assertEquals("COMMERCANT", ticket(r.get(3)).getString("typeTicket"));
        assertTrue(ticket(r.get(3)).getString("contenuTicket").startsWith("TICKET COMMERCANT\nDEBIT"));
        // Both tickets of one payment carry the same transaction id.
        assertEquals(ticket(r.get(2)).getString("uuidTransaction"), ticket(r.get(3)).getString("uuidTransaction"));
        assertTrue(json(r.get(4)).getBoolean("completed"));
        assertEquals("dispay", json(r.get(4)).getString("message"));
    }

    @Test
    public void dispayRefusalGivesPrintTicketErrorThenError() throws Exception {
        // 200000 cents is 2000,00 EUR and is expected to be refused. The first ERROR carries
        // printTicket and a non-empty transaction id, and the second repeats the message without
        // printTicket.
        payer(200000, "127.0.0.1", "DISPAY");
        assertTrue(hote.attendre(r -> nombre(r, PluginResult.Status.ERROR, true) == 2));

        assertEquals("OPERATION REFUSÉE", json(resultats().get(1)).getString("message"));
        List<PluginResult> erreurs = resultats().stream().filter(r -> r.getStatus() == PluginResult.Status.ERROR.ordinal()).collect(Collectors.toList());
        JSONObject printTicket = json(erreurs.get(0));
        assertTrue(printTicket.getBoolean("printTicket"));
        assertFalse(printTicket.getString("uuidTransaction").isEmpty());
        assertEquals("Le TPE n'a pas pu répondre à la demande.", printTicket.getString("message"));
        assertEquals("Le TPE n'a pas pu répondre à la demande.", json(erreurs.get(1)).getString("message"));
        assertFalse(json(erreurs.get(1)).has("printTicket"));
    }

    @Test
    public void noTerminalListeningGivesTheConnectionError() throws Exception {
        payer(1234, "127.0.0.2", "DISPAY");
        assertTrue(hote.attendre(r -> nombre(r, PluginResult.Status.ERROR, true) == 2));
        assertEquals("Impossible de dialoguer avec le TPE", json(resultats().get(1)).getString("message"));
    }

    @Test
    public void unknownProtocolAndMissingArgumentGiveAnErrorEach() throws Exception {
        // CB is not a handled protocol and gives one ERROR. The next call leaves out the seventh
        // argument and gives a second one, with no other result in between.
        payer(1234, "127.0.0.1", "CB");
        assertTrue(hote.attendre(r -> nombre(r, PluginResult.Status.ERROR, true) == 1));
        hote.exec("startPayement", "[1234,\"42\",7,\"1234567\",\"127.0.0.1\",\"127.0.0.1\"]");
        assertTrue(hote.attendre(r -> nombre(r, PluginResult.Status.ERROR, true) == 2));
        assertEquals(2, resultats().size());
    }

    @Test
    public void otherActionIsNotHandled() {
        hote.exec("printTicket", "[]");
        // No wait is needed: the unhandled action's INVALID_ACTION result is already in the list
        // when exec returns.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), resultats().get(0).getStatus());
    }

    @Test
    public void offizzyPaymentAfterPaymentCompletes() throws Exception {
        payer(1234, "127.0.0.1", "OFFIZZY");
        assertTrue(hote.attendre(r -> nombre(r, PluginResult.Status.OK, false) == 1));
        // The second payment starts only after the first has closed, which checks that a new
        // OFFIZZY payment is accepted. The closing count then rises to 2.
        payer(2500, "127.0.0.1", "OFFIZZY");
        assertTrue(hote.attendre(r -> nombre(r, PluginResult.Status.OK, false) == 2));

        List<PluginResult> r = resultats();
        assertEquals(6, r.size());
        assertEquals("DEBIT 12,34 EUR", json(r.get(0)).getString("message"));
        assertEquals("CLIENT", ticket(r.get(1)).getString("typeTicket"));
        assertTrue(ticket(r.get(1)).getString("contenuTicket").contains("DEBIT 12,34 EUR"));
        String premier = json(r.get(2)).getString("message");
        String second = json(r.get(5)).getString("message");
        // Each payment gives three results, so r.get(2) and r.get(5) are the two closing messages.
        // Both are expected to start with 1234567, then 42 padded to eight digits, then six digits
        // that must differ between the two payments.
        assertTrue(premier.matches("123456700000042\\d{6}"));
        assertTrue(second.matches("123456700000042\\d{6}"));
        assertNotEquals(premier, second);
    }

    /** An activity whose assets hold no certificate. */
    public static class SansCertificats extends Activity {
        @Override
        public AssetManager getAssets() {
            // An empty AssetManager leaves the activity with no asset to load certificates from.
            return new AssetManager();
        }
    }

    @Test
    public void offizzyWithoutCertificatesReportsItAndGoesOn() throws Exception {
        // Replaces the host built in setUp so that the plug-in sees this activity's assets.
        hote = new MobilePayHost(Robolectric.buildActivity(SansCertificats.class).setup().get());
        payer(1234, "127.0.0.1", "OFFIZZY");
        // The test waits for the ERROR result without keepCallback, then checks that the first
        // result reports the certificates and keeps the callback.
        assertTrue(hote.attendre(r -> nombre(r, PluginResult.Status.ERROR, false) == 1));

        PluginResult certificats = resultats().get(0);
        assertTrue(certificats.getKeepCallback());
        assertEquals("Problème de connexion au TPE, impossible de charger les certificats", json(certificats).getString("message"));
    }

    @Test
    public void offizzyRefusalGivesPrintTicketErrorThenError() throws Exception {
        payer(200000, "127.0.0.1", "OFFIZZY");
        assertTrue(hote.attendre(r -> nombre(r, PluginResult.Status.ERROR, true) == 2));

        List<PluginResult> r = resultats();
        // With OFFIZZY the refusal arrives as the debit message, then a printTicket error, then
        // the refusal text.
        assertEquals("DEBIT 2000,00 EUR", json(r.get(0)).getString("message"));
        assertTrue(json(r.get(1)).getBoolean("printTicket"));
        assertEquals("Transaction refusée", json(r.get(2)).getString("message"));
    }
}
