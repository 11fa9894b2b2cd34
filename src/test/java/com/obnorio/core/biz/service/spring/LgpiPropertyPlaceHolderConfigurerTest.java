/*
 * Serves serveur.properties from an HttpServer under /erp/executable/config/ and checks that
 * LgpiPropertyPlaceHolderConfigurer, pointed at that host and port by the PROP_SERVER system
 * property, fills the @Value fields of Valeurs. charger registers the configurer and Valeurs in a
 * fresh context, refreshes it and returns the filled bean, closing the context on the way out. One
 * test checks values read from the file and values derived by default; the other checks that a
 * missing file stops the start and that an explicit location is used instead. tearDown stops the
 * server and clears PROP_SERVER so no value carries into the next test.
 */
package com.obnorio.core.biz.service.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.ByteArrayResource;

/**
 * serveur.properties served over HTTP by the "server", only under erp/executable/config/.
 */
public class LgpiPropertyPlaceHolderConfigurerTest {

    /**
     * The served file defines only cle.test and url.sp, so the four other keys are expected to
     * come from the configurer's defaults.
     */
    public static class Valeurs {
        @Value("${cle.test}")
        String cle;
        @Value("${url.sp}")
        String urlSp;
        @Value("${url.sp.wallet}")
        String urlSpWallet;
        @Value("${url.sp.ck}")
        String urlSpCk;
        @Value("${pck.ck}")
        String pckCk;
        @Value("${pck.ckcip13}")
        String pckCkCip13;
    }

    private HttpServer serveur;
    private String server;

    @Before
    public void setUp() throws Exception {
        serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serveur.createContext("/erp/executable/config/serveur.properties", echange -> {
            byte[] contenu = "cle.test=valeur\nurl.sp=jdbc:test:@base\n".getBytes(StandardCharsets.ISO_8859_1);
            // A HEAD request is answered with length -1, which HttpServer takes as no body. Any
            // other request gets the full length.
            echange.sendResponseHeaders(200, "HEAD".equals(echange.getRequestMethod()) ? -1 : contenu.length);
            echange.getResponseBody().write(contenu);
            echange.close();
        });
        serveur.start();
        // Host and port only, the form that PROP_SERVER is given in.
        server = "127.0.0.1:" + serveur.getAddress().getPort();
    }

    @After
    public void tearDown() {
        serveur.stop(0);
        System.clearProperty(LgpiPropertyPlaceHolderConfigurer.PROP_SERVER);
    }

    private static Valeurs charger(LgpiPropertyPlaceHolderConfigurer configurer) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // The supplier returns the given instance, so a test can set it up before loading.
            context.registerBean(LgpiPropertyPlaceHolderConfigurer.class, () -> configurer);
            context.registerBean(Valeurs.class);
            context.refresh();
            return context.getBean(Valeurs.class);
        }
    }

    @Test
    public void serverFileFromTheConfigFolderWithDefaults() {
        System.setProperty(LgpiPropertyPlaceHolderConfigurer.PROP_SERVER, server);
        Valeurs valeurs = charger(new LgpiPropertyPlaceHolderConfigurer());
        assertEquals("valeur", valeurs.cle);
        assertEquals("jdbc:test:@base", valeurs.urlSp);
        assertEquals("jdbc:oracle:thin:@" + server + ":1521:PHAL1", valeurs.urlSpWallet);
        assertEquals("jdbc:test:@base", valeurs.urlSpCk);
        assertEquals("OBNORIO", valeurs.pckCk);
        assertEquals("OBNORIO_CIP13", valeurs.pckCkCip13);
    }

    @Test
    public void noFileStopsTheStartAndAnExplicitLocationBypassesTheLookup() {
        // Appending /vide moves the lookup to a path with no handler. The file is not found, and
        // the refresh fails with a BeanInitializationException caused by FileNotFoundException.
        System.setProperty(LgpiPropertyPlaceHolderConfigurer.PROP_SERVER, server + "/vide");
        try {
            charger(new LgpiPropertyPlaceHolderConfigurer());
            fail();
        } catch (BeanInitializationException e) {
            assertTrue(e.getCause() instanceof FileNotFoundException);
        }

        LgpiPropertyPlaceHolderConfigurer configurer = new LgpiPropertyPlaceHolderConfigurer();
        // PROP_SERVER still points at the path with no file, yet the load succeeds: the explicit
        // location is read instead.
        configurer.setLocation(new ByteArrayResource("cle.test=locale\n".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("locale", charger(configurer).cle);
    }
}
