package com.obnorio.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the payment terminal (a device), speaking the Concert protocol over TCP.
 * <p>
 * Run: {@code java stubs/ConcertTerminal.java [port]} (port 5000 by default). Per connection it
 * reads the 2-byte big-endian total length and the request, parses its tags (2-letter code,
 * 3-digit length, value) and answers in one write, length-prefixed the same way, then closes the
 * connection. The answer holds the status tag AE: "10" (done) with one ZT ticket tag each for the
 * client (CK 100) and the merchant (CK 110), their text computed from the request and sent as
 * Base64 in AK; or "01" (not done) with the complement AF "04" (refused) when the amount CB is over
 * {@link #PLAFOND_CENTIMES}.
 */
public final class ConcertTerminal {

    /** Amount in cents above which the stand-in refuses the transaction. */
    public static final int PLAFOND_CENTIMES = 100000;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        ServerSocket server = new ServerSocket(port);
        System.out.println("Terminal Concert (stand-in) en écoute sur le port " + port);
        serve(server);
    }

    /** Answers the connections of the given server socket, one after another, until it closes. */
    public static void serve(ServerSocket server) throws IOException {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] requete = new byte[in.readUnsignedShort() - 2];
                in.readFully(requete);
                byte[] reponse = repondre(new String(requete, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                byte[] trame = new byte[reponse.length + 2];
                trame[0] = (byte) (trame.length >> 8);
                trame[1] = (byte) trame.length;
                System.arraycopy(reponse, 0, trame, 2, reponse.length);
                out.write(trame);
                out.flush();
            } catch (IOException | RuntimeException e) {
                if (!server.isClosed()) {
                    System.err.println("Requête illisible : " + e);
                }
            }
        }
    }

    private static String repondre(String requete) {
        Map<String, String> tags = new LinkedHashMap<>();
        for (int i = 0; i + 5 <= requete.length(); ) {
            int fin = i + 5 + Integer.parseInt(requete.substring(i + 2, i + 5));
            tags.put(requete.substring(i, i + 2), requete.substring(i + 5, fin));
            i = fin;
        }
        int montant = Integer.parseInt(tags.getOrDefault("CB", "0"));
        System.out.println("Requête reçue : " + tags);
        if (montant > PLAFOND_CENTIMES) {
            return tag("AE", "01") + tag("AF", "04");
        }
        String action = "1".equals(tags.get("CD")) ? "CREDIT" : "DEBIT";
        String corps = action + "\nMONTANT " + (montant / 100) + "," + String.format("%02d", montant % 100) + " EUR\nOPERATION ACCEPTEE";
        return tag("AE", "10")
                + tag("ZT", tag("CK", "100") + tag("AK", base64("TICKET CLIENT\n" + corps)))
                + tag("ZT", tag("CK", "110") + tag("AK", base64("TICKET COMMERCANT\n" + corps)));
    }

    private static String base64(String texte) {
        return Base64.getEncoder().encodeToString(texte.getBytes(StandardCharsets.UTF_8));
    }

    private static String tag(String code, String valeur) {
        return code + String.format("%03d", valeur.length()) + valeur;
    }
}
