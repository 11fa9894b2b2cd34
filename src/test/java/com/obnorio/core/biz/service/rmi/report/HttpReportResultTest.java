/*
 * Serves a fixed PDF body from a loopback HttpServer and checks that HttpReportResult, given a
 * base URL and a file name, reports that name and streams the body found at base plus name.
 */
package com.obnorio.core.biz.service.rmi.report;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HttpReportResultTest {

    @Test
    public void reportIsNamedAndOpenedByItsUrl() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress then reads back for the URL.
        HttpServer serveur = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serveur.createContext("/rapports/facture.pdf", echange -> {
            // ISO-8859-1 on both the server and the reading side keeps the bytes and the compared
            // text identical.
            byte[] contenu = "%PDF-1.4 facture".getBytes(StandardCharsets.ISO_8859_1);
            echange.sendResponseHeaders(200, contenu.length);
            echange.getResponseBody().write(contenu);
            echange.close();
        });
        serveur.start();
        try {
            IReportResult rapport = new HttpReportResult("http://127.0.0.1:" + serveur.getAddress().getPort() + "/rapports", "facture.pdf");
            assertEquals("facture.pdf", rapport.getName());
            try (InputStream in = rapport.openStream()) {
                assertEquals("%PDF-1.4 facture", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            }
        } finally {
            // stop(0) in finally closes the server at once, even when an assertion fails.
            serveur.stop(0);
        }
    }
}
