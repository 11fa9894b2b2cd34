package com.obnorio.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the MMR server that drives the payment terminals (Offizzy frames: STX, 2-digit
 * post, data, ETX, LRC).
 * <p>
 * Run: {@code java stubs/OffizzyMmr.java [port]} for TLS on 10092 (key pair {@link #KEYSTORE},
 * certificate under stubs/assets/www/certificates/serveur/), answering on the same connection until
 * the client closes; or {@code java stubs/OffizzyMmr.java --plain [port]} for plain TCP on 9093,
 * each answer going back on a new connection to the caller's address, port {@link #PORT_RETOUR},
 * closed after the reply.
 * <p>
 * Init ("I") answers "I0", or "I1" for post 00. A pin pad command (amount, "20", type, currency,
 * ten spaces and "0", authorisation, ACCS, operator, ACCR) gets an info message, a ticket for a
 * debit or a credit, then the reply: result "0", or "4" (refused) for an amount over
 * {@link #PLAFOND_CENTIMES}, 22 characters, then ACCS (the merchant account), DCNB (the operator)
 * and TRNB (a running counter). Cancellation ("C") and an entry answer ("S") get no reply.
 */
public final class OffizzyMmr {

    /** Amount in cents above which the stand-in refuses the transaction. */
    public static final int PLAFOND_CENTIMES = 100000;
    public static final String KEYSTORE = "stubs/mmr.p12";
    public static final int PORT_RETOUR = 9092;
    private static final char[] MOT_DE_PASSE = "changeit".toCharArray();
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final String[] LIBELLES = {"DEBIT", "CREDIT", "ANNULATION", "DUPLICATA PORTEUR",
        "DUPLICATA COMMERCANT", "CONFIGURATION", "INIT CONNEXION", "TELEDIAGNOSTIC"};
    private static final AtomicInteger numeroTransaction = new AtomicInteger();

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        boolean plain = args.length > 0 && "--plain".equals(args[0]);
        int indexPort = plain ? 1 : 0;
        int port = args.length > indexPort ? Integer.parseInt(args[indexPort]) : (plain ? 9093 : 10092);
        ServerSocket server = plain ? new ServerSocket(port) : tlsServer(port);
        System.out.println("MMR (stand-in) " + (plain ? "TCP" : "TLS") + " en écoute sur le port " + port);
        serve(server, plain);
    }

    /** TLS server socket with the stand-in's key pair. */
    public static ServerSocket tlsServer(int port) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, MOT_DE_PASSE);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, MOT_DE_PASSE);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(kmf.getKeyManagers(), null, null);
        return context.getServerSocketFactory().createServerSocket(port);
    }

    /** Serves each connection of the given server socket on a thread of its own, until it closes. */
    public static void serve(ServerSocket server, boolean plain) throws IOException {
        while (!server.isClosed()) {
            Socket socket = server.accept();
            new Thread(() -> dialoguer(socket, plain)).start();
        }
    }

    private static void dialoguer(Socket socket, boolean plain) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream())) {
            String contenu;
            while ((contenu = lireTrame(in)) != null) {
                List<String> reponses = repondre(contenu);
                if (reponses.isEmpty()) {
                    continue;
                }
                if (plain) {
                    try (Socket retour = new Socket(s.getInetAddress(), PORT_RETOUR)) {
                        envoyer(retour.getOutputStream(), contenu.substring(0, 2), reponses);
                    }
                } else {
                    envoyer(s.getOutputStream(), contenu.substring(0, 2), reponses);
                }
            }
        } catch (IOException e) {
            System.out.println("Connexion terminée : " + e.getMessage());
        }
    }

    /** Reads one frame and returns its content (post and data), or null at the end of the input. */
    private static String lireTrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
        } while (b != -1 && b != STX);
        ByteArrayOutputStream contenu = new ByteArrayOutputStream();
        while (b != -1 && (b = in.read()) != ETX && b != -1) {
            contenu.write(b);
        }
        int lrc = in.read();
        if (lrc == -1) {
            return null;
        }
        if ((byte) lrc != lrc(contenu.toByteArray())) {
            System.out.println("LRC faux, trame ignorée");
            return "";
        }
        return new String(contenu.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static List<String> repondre(String contenu) {
        List<String> reponses = new ArrayList<>();
        if (contenu.length() < 3) {
            return reponses;
        }
        String poste = contenu.substring(0, 2);
        String donnees = contenu.substring(2);
        System.out.println("Poste " + poste + " : [" + donnees + "]");
        if (donnees.startsWith("I")) {
            reponses.add("00".equals(poste) ? "I1" : "I0");
        } else if (donnees.length() >= 64) {
            int montant = Integer.parseInt(donnees.substring(0, 8));
            int type = donnees.charAt(10) - '0';
            String libelle = (type >= 0 && type < LIBELLES.length ? LIBELLES[type] : "OPERATION " + donnees.charAt(10))
                    + " " + (montant / 100) + "," + String.format("%02d", montant % 100) + " EUR";
            String operateur = donnees.substring(41, 49);
            String compte = donnees.substring(49, 64).trim();
            reponses.add("M" + libelle + "\0");
            boolean refuse = montant > PLAFOND_CENTIMES;
            if (!refuse && type <= 1) {
                reponses.add("T" + "TICKET CLIENT\n" + libelle + "\nCOMPTE " + compte + "\nOPERATEUR " + operateur + "\0\u0001");
            }
            reponses.add((refuse ? "4" : "0") + String.format("%-22s", donnees.substring(0, 8) + donnees.substring(10, 14))
                    + tlv("ACCS", compte) + tlv("DCNB", operateur)
                    + tlv("TRNB", String.format("%06d", numeroTransaction.incrementAndGet())));
        }
        return reponses;
    }

    private static String tlv(String tag, String valeur) {
        return tag + String.format("%02d", valeur.length()) + valeur;
    }

    private static void envoyer(OutputStream out, String poste, List<String> reponses) throws IOException {
        for (String reponse : reponses) {
            byte[] contenu = (poste + reponse).getBytes(StandardCharsets.ISO_8859_1);
            byte[] trame = new byte[contenu.length + 3];
            trame[0] = STX;
            System.arraycopy(contenu, 0, trame, 1, contenu.length);
            trame[trame.length - 2] = ETX;
            trame[trame.length - 1] = lrc(contenu);
            out.write(trame);
            out.flush();
        }
    }

    private static byte lrc(byte[] contenu) {
        byte lrc = ETX;
        for (byte b : contenu) {
            lrc ^= b;
        }
        return lrc;
    }
}
