/*
 * Sends raw byte messages over a plain TCP socket to a host and port taken from system properties
 * or from the constructor. connect opens the socket with a 30-second timeout and turns each
 * failure into a PhaCaisseException with its own error code. sendMessage connects on demand, so a
 * caller may send without calling connect first. socketClose expects one of them to have run,
 * since socket stays null until then.
 */
package com.obnorio.phacaisse.offizzy.transport;

import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.types.PhaCaisseError;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * DEPRECATED
 * <p>
 * Communication avec le PayPharma MMR
 */
@Deprecated
@Lazy
@Service("phaCaisseTransport")
public final class OffizzyTransport implements ITransport {
    private static final Logger log = LoggerFactory.getLogger(OffizzyTransport.class);
    private static final String IMPOSSIBLE_DE_DIALOGUER_AVEC_PAY_PHARMA = "Impossible de dialoguer avec PayPharma";
    private static final String PORT = "9093";
    private final String mmrHost;
    private final int mmrPort;

    /**
     * Socket de communication avec le MMR.
     */
    private Socket socket;

    /**
     * Constructeur.
     */
    public OffizzyTransport() {
        // mmr.host falls back to the server property, and the host is null if neither is set.
        // mmr.port defaults to 9093, and a non-numeric value makes parseInt throw
        // NumberFormatException from the constructor.
        this.mmrHost = System.getProperty("mmr.host", System.getProperty("server"));
        this.mmrPort = Integer.parseInt(System.getProperty("mmr.port", PORT));
    }

    public OffizzyTransport(String mmrHost, int mmrPort) {
        this.mmrHost = mmrHost;
        this.mmrPort = mmrPort;
    }

    @Override
    public void connect() throws PhaCaisseException {
        try {
            log.info("Ouverture du socket MMR vers : " + mmrHost + ":" + mmrPort);
            socket = new Socket();
            // The timeout is in milliseconds: 30 * 1000 = 30 000, i.e. 30 seconds.
            // SocketTimeoutException and UnknownHostException both extend IOException, so they are
            // caught before the general case to keep TIMEOUT and the host-specific message.
            socket.connect(new InetSocketAddress(mmrHost, mmrPort), 30 * 1000);

        } catch (SocketTimeoutException ex1) {
            throw new PhaCaisseException(PhaCaisseError.TIMEOUT, "Impossible de se connecter dans le délai imparti");
        } catch (UnknownHostException ex2) {
            throw new PhaCaisseException(PhaCaisseError.NO_RESPOND, "Impossible de se connecter au serveur PayPharma : " + mmrHost + " introuvable");
        } catch (IOException ex3) {
            throw new PhaCaisseException(PhaCaisseError.NO_RESPOND, IMPOSSIBLE_DE_DIALOGUER_AVEC_PAY_PHARMA);
        }
    }

    @Override
    public void sendMessage(byte[] message) throws PhaCaisseException {
        log.info("Envoi du message au MMR [" + new String(message) + "].");
        try {
            if (socket == null || !socket.isConnected() || socket.isClosed()) {
                this.connect();
            }

            // The stream is flushed but not closed, because closing a socket's output stream
            // closes the socket itself.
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
            socket.close();
        } catch (IOException ex1) {
            throw new PhaCaisseException(PhaCaisseError.IO_ERROR, IMPOSSIBLE_DE_DIALOGUER_AVEC_PAY_PHARMA);
        }
    }
}
