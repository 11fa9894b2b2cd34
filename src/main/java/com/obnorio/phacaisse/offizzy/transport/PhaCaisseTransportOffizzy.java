/*
 * Sends byte messages to the MMR over TLS 1.2 and, for sends that expect a reply, hands the socket
 * to a background listener. connect builds an SSL context whose trusted certificates come from the
 * caller's streams or, when none are given, from a certificate folder on disk. Both send methods
 * call connect themselves when there is no open socket. sendMessage writes the message, then puts
 * a new MMRResponseListener on the same socket into the listener field and starts it on its own
 * thread. getReponseQueue reads that field, so it follows the most recent sendMessage, or the idle
 * initial listener before any.
 */
package com.obnorio.phacaisse.offizzy.transport;

import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyReponseCommand;
import com.obnorio.phacaisse.offizzy.threadecoute.MMRResponseListener;
import com.obnorio.phacaisse.types.PhaCaisseError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

/**
 * Communication avec le PayPharma MMR
 */
@Lazy
@Service("phaCaisseTransportOffizzy")
public final class PhaCaisseTransportOffizzy implements ITransportOffizzy {
    private static final Logger log = LoggerFactory.getLogger(PhaCaisseTransportOffizzy.class);
    private static final String IMPOSSIBLE_DE_DIALOGUER_AVEC_PAY_PHARMA = "Impossible de dialoguer avec PayPharma";
    private static final String PORT = "10092";
    /**
     * Replaced by each sendMessage. Until the first one, a listener that never runs, so the
     * response queue is there and empty.
     */
    MMRResponseListener listener = new MMRResponseListener(null, List.of());
    private final String mmrHost;
    private final int mmrPort;
    public Socket socket;

    /**
     * Constructeur.
     */
    public PhaCaisseTransportOffizzy() {
        // mmr.host falls back to the server property, and mmr.port defaults to 10092. A
        // non-numeric mmr.port makes the constructor throw NumberFormatException.
        this.mmrHost = System.getProperty("mmr.host", System.getProperty("server"));
        this.mmrPort = Integer.parseInt(System.getProperty("mmr.port", PORT));
    }

    public PhaCaisseTransportOffizzy(String mmrHost, int mmrPort) {
        this.mmrHost = mmrHost;
        this.mmrPort = mmrPort;
    }

    @Override
    public void connect(List<BufferedInputStream> streamCertifcats) throws PhaCaisseException {
        try {
            log.info("Ouverture du socket TLS MMR vers : " + mmrHost + ":" + mmrPort);
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            // Key managers are passed as null, so the trust managers decide which server
            // certificates are accepted. getTrustManagers catches its checked exceptions: on a
            // loading error it logs and returns an empty array instead of throwing.
            sc.init(null, getTrustManagers(streamCertifcats), new SecureRandom());

            socket = sc.getSocketFactory().createSocket();
            // The socket is created unconnected so the 30 000 ms connect timeout can be applied.
            // The TLS handshake starts on the first write, so a rejected server certificate shows
            // up as an IOException in the send methods and is reported as IO_ERROR.
            socket.connect(new InetSocketAddress(mmrHost, mmrPort), 30 * 1000);
        } catch (SocketTimeoutException ex1) {
            throw new PhaCaisseException(PhaCaisseError.TIMEOUT, "Impossible de se connecter dans le délai imparti");
        } catch (UnknownHostException ex2) {
            throw new PhaCaisseException(PhaCaisseError.NO_RESPOND, "Impossible de se connecter au serveur PayPharma : " + mmrHost + " introuvable");
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException ex3) {
            throw new PhaCaisseException(PhaCaisseError.NO_RESPOND, IMPOSSIBLE_DE_DIALOGUER_AVEC_PAY_PHARMA);
        }
    }

    @Override
    public void sendMessage(byte[] message, List<PinPadMsgListener> listListeners, List<BufferedInputStream> streamCertifcats) throws PhaCaisseException {
        log.info("Envoi du message au MMR [" + new String(message) + "].");
        try {
            // Reconnects only when there is no socket, it never connected, or it was closed on
            // this side. These flags reflect local state only, so a link dropped by the server is
            // noticed when the write fails.
            if (socket == null || !socket.isConnected() || socket.isClosed()) {
                this.connect(streamCertifcats);
            }

            BufferedOutputStream os = new BufferedOutputStream(socket.getOutputStream());
            os.write(message);
            os.flush();

            // Created after the flush, on the same socket, and it replaces the previous listener
            // in this field. A queue obtained earlier from getReponseQueue therefore belongs to
            // the old listener, not to this one.
            listener = new MMRResponseListener(socket, listListeners);
            // lancement du listener de réponse du MMR
            new Thread(listener).start();
        } catch (IOException ex1) {
            throw new PhaCaisseException(PhaCaisseError.IO_ERROR, IMPOSSIBLE_DE_DIALOGUER_AVEC_PAY_PHARMA);
        }
    }

    @Override
    public void sendMessageWithoutResponse(byte[] message, List<BufferedInputStream> streamCertifcats) throws PhaCaisseException {
        log.info("Envoi du message au MMR [" + new String(message) + "].");
        log.info("Commande sans retour.");
        try {
            // Same reconnect rule as sendMessage, but no listener is started, so getReponseQueue
            // keeps returning the queue of the last listener.
            if (socket == null || !socket.isConnected() || socket.isClosed()) {
                this.connect(streamCertifcats);
            }
            BufferedOutputStream os = new BufferedOutputStream(socket.getOutputStream());
            os.write(message);
            os.flush();
        } catch (IOException ex1) {
            throw new PhaCaisseException(PhaCaisseError.IO_ERROR, IMPOSSIBLE_DE_DIALOGUER_AVEC_PAY_PHARMA);
        }
    }

    @Override
    public void socketClose() throws PhaCaisseException {
        try {
            log.info("Fermeture du socket MMR");
            // socket is only assigned by connect, so this expects a prior connect or send.
            socket.close();
        } catch (IOException ex1) {
            throw new PhaCaisseException(PhaCaisseError.IO_ERROR, IMPOSSIBLE_DE_DIALOGUER_AVEC_PAY_PHARMA);
        }
    }

    @Override
    public BlockingQueue<AbstractOffizzyReponseCommand> getReponseQueue() {
        return listener.getReponseQueue();
    }


    /**
     * Récupere le certificats et l'ajout au manager des certificats reconnus
     */
    private TrustManager[] getTrustManagers(List<BufferedInputStream> streamCertifcats) {
        log.info("Chargement de la chaine de certificats PharmaSSL Serveur...");
        try {
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            final CertificateFactory factory = CertificateFactory.getInstance("X.509");

            // Caller-supplied streams take priority, and the folder on disk is read only when the
            // list is null or empty. The folder is chosen by whether os.name contains "win".
            if (Objects.isNull(streamCertifcats) || streamCertifcats.isEmpty()) {
                // Recherche le nom du répertoire des fichiers de certificat pour le serveur.
                final File file;
                if (System.getProperty("os.name").toLowerCase().contains("win")) {
                    file = ResourceUtils.getFile("C:\\pharmagest\\certificats\\ca-server\\");
                } else {
                    file = ResourceUtils.getFile("/home/obnorio/pharmassl/ca-server/");
                }
                log.info("Recherche de certificats dans le dossier " + file);

                // A missing folder returns an empty array without initialising the factory. Every
                // file in the folder is parsed as an X.509 certificate. A file that is not one
                // raises CertificateException, which the catch below turns into an empty array, so
                // one bad file discards all certificates loaded so far.
                if (file.exists() && file.isDirectory()) {
                    // Charge les certificats trouvés.
                    for (File f : Objects.requireNonNull(file.listFiles())) {
                        log.info("Nom du fichier = " + f.getName());
                        X509Certificate cert = (X509Certificate) factory.generateCertificate(Files.newInputStream(f.getAbsoluteFile().toPath()));
                        // The subject DN is used as the alias, so two certificates with the same
                        // subject leave only the one read last in the store.
                        keyStore.setCertificateEntry(cert.getSubjectDN().toString(), cert);

                        log.info("Sujet = " + cert.getSubjectDN().toString());
                        log.info("Emetteur = " + cert.getIssuerDN().getName());
                        log.info("Validite = " + formatter.format(cert.getNotBefore()) + " -> " + formatter.format(cert.getNotAfter()));
                        log.info("----------------");
                    }
                } else {
                    log.info("Aucun certificat !");
                    return new TrustManager[]{};
                }
            } else {
                return getTrustManagersFromCertificates(streamCertifcats, factory, keyStore, formatter, trustManagerFactory);
            }

            trustManagerFactory.init(keyStore);
            log.info("Chaine de certificats PharmaSSL Serveur chargée avec succès");
            return trustManagerFactory.getTrustManagers();

        } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
            log.info("Erreur de chargement de la chaine de certificats PharmaSSL Serveur", e);
        }

        return new TrustManager[]{};
    }

    private static TrustManager[] getTrustManagersFromCertificates(List<BufferedInputStream> streamCertifcats, CertificateFactory factory, KeyStore keyStore, SimpleDateFormat formatter, TrustManagerFactory trustManagerFactory) throws IOException, CertificateException, KeyStoreException {
        for (BufferedInputStream inputStream : streamCertifcats) {
            // reset rewinds each stream to its mark, so the same list can be parsed again on every
            // reconnect. A stream that was never marked makes reset throw IOException, and
            // getTrustManagers then logs it and returns an empty array.
            inputStream.reset();
            X509Certificate cert = (X509Certificate) factory.generateCertificate(inputStream);
            keyStore.setCertificateEntry(cert.getSubjectDN().toString(), cert);

            log.info("Sujet = " + cert.getSubjectDN().toString());
            log.info("Emetteur = " + cert.getIssuerDN().getName());
            log.info("Validite = " + formatter.format(cert.getNotBefore()) + " -> " + formatter.format(cert.getNotAfter()));
            log.info("----------------");
        }

        // Reached only after every stream has been parsed. The factory is built from all trusted
        // certificate entries in the store.
        trustManagerFactory.init(keyStore);
        log.info("Chaine de certificats PharmaSSL Serveur chargée avec succès");

        return trustManagerFactory.getTrustManagers();
    }
}
