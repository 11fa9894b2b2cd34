/*
 * Runs the MobilePay plug-in in a Robolectric activity through Cordova's PluginManager. The
 * WebView is replaced by a subclass whose sendPluginResult prints each result and appends it to
 * the shared resultats list. exec passes an action and a JSON argument string to the plug-in under
 * the fixed callback id MobilePay1. attendre then blocks on resultats until a condition on the
 * collected results holds or LIMITE_MS passes. The no-argument constructor builds a default
 * activity, while the package-private one lets a test supply its own activity. run reads the
 * action and arguments from system properties and waits for the result that closes the callback.
 */
package com.obnorio.cordova;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Hôte du plug-in sous Robolectric : Cordova réel (CordovaInterfaceImpl, ConfigXmlParser sur le
 * config.xml empaqueté, PluginManager), dont seule la WebView est jouée, pour afficher chaque
 * résultat destiné au JavaScript.
 * <p>
 * {@code mvn -q test -Dtest=MobilePayHost -Dargs='[1234,"42",7,"1234567","127.0.0.1","127.0.0.1","DISPAY"]'}
 * (action startPayement, sauf -Daction=...).
 */
@RunWith(RobolectricTestRunner.class)
public class MobilePayHost {

    /**
     * Bounds the total wait in attendre: 10000 ms allows at most ten seconds per call.
     */
    static final long LIMITE_MS = 10000;

    /**
     * Filled from the plug-in's result callback and read by tests. Every access locks the list
     * itself, and notifyAll under that lock wakes attendre.
     */
    final List<PluginResult> resultats = new ArrayList<>();
    private final PluginManager pluginManager;

    public MobilePayHost() {
        this(Robolectric.buildActivity(Activity.class).setup().get());
    }

    MobilePayHost(Activity activity) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        CordovaWebViewImpl webView = new CordovaWebViewImpl(null) {
            @Override
            public void sendPluginResult(PluginResult resultat, String callbackId) {
                // PluginResult keeps its status as an int ordinal, so values()[...] maps it back
                // to the enum name for printing.
                System.out.println(PluginResult.Status.values()[resultat.getStatus()] + " " + resultat.getStrMessage()
                        + " keepCallback=" + resultat.getKeepCallback());
                synchronized (resultats) {
                    resultats.add(resultat);
                    resultats.notifyAll();
                }
            }
        };
        pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(activity), parser.getPluginEntries());
    }

    void exec(String action, String args) {
        pluginManager.exec("MobilePay", action, "MobilePay1", args);
    }

    /**
     * Attend que les résultats reçus remplissent la condition, au plus LIMITE_MS.
     */
    boolean attendre(Predicate<List<PluginResult>> condition) throws InterruptedException {
        long fin = System.currentTimeMillis() + LIMITE_MS;
        synchronized (resultats) {
            while (!condition.test(resultats) && System.currentTimeMillis() < fin) {
                // Waits only for the time left until fin, so repeated wakeups cannot push the
                // total past LIMITE_MS. The loop re-tests the condition because notifyAll fires on
                // every result, not only the awaited one.
                resultats.wait(fin - System.currentTimeMillis());
            }
            // Testing again here returns false when the deadline passed without the condition, so
            // callers can assert on the result.
            return condition.test(resultats);
        }
    }

    @Test
    public void run() throws InterruptedException {
        exec(System.getProperty("action", "startPayement"), System.getProperty("args", "[]"));
        // A result with keepCallback false ends the exchange for this callback. The boolean is
        // ignored, so run simply waits at most LIMITE_MS.
        attendre(r -> r.stream().anyMatch(resultat -> !resultat.getKeepCallback()));
    }
}
