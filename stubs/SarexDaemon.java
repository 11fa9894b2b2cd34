package com.obnorio.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Sarex daemon that drives the payment terminal.
 * <p>
 * Run: {@code java stubs/SarexDaemon.java [port]} (port 9010 by default). Per connection it reads
 * the request lines ("[requete]", then key=value lines) up to the empty line that ends it, then
 * answers in one write: a comment line and {@code ret=0}, or {@code ret=4} (refused) for an amount
 * over {@link #PLAFOND_CENTIMES}, and waits for the client to close.
 */
public final class SarexDaemon {

    /** Amount in cents above which the stand-in refuses the transaction. */
    public static final int PLAFOND_CENTIMES = 100000;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9010;
        ServerSocket server = new ServerSocket(port);
        System.out.println("Démon Sarex (stand-in) en écoute sur le port " + port);
        serve(server);
    }

    /** Answers the connections of the given server socket, one after another, until it closes. */
    public static void serve(ServerSocket server) throws IOException {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                Map<String, String> requete = new HashMap<>();
                String ligne;
                while ((ligne = in.readLine()) != null && !ligne.isEmpty()) {
                    String[] clefValeur = ligne.split("=", 2);
                    if (clefValeur.length == 2) {
                        requete.put(clefValeur[0], clefValeur[1]);
                    }
                }
                System.out.println("Requête reçue : " + requete);
                int montant = Integer.parseInt(requete.getOrDefault("montant", "0"));
                int ret = montant > PLAFOND_CENTIMES ? 4 : 0;
                OutputStream out = socket.getOutputStream();
                out.write(("# service " + requete.get("serviceId") + " mode " + requete.get("mode") + " montant " + montant
                        + "\nret=" + ret + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                while (in.readLine() != null) {
                    // Attend la fermeture par le client.
                }
            } catch (IOException | RuntimeException e) {
                if (!server.isClosed()) {
                    System.err.println("Requête illisible : " + e);
                }
            }
        }
    }
}
