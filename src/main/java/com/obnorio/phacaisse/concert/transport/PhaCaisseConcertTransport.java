/*
 * Sends request bytes to the payment terminal over a TCP socket and returns its reply. Host and
 * port must be set before openSocket, which connects or reuses a live socket. sendMessage prefixes
 * a two-byte big-endian length, writes the frame, then waits on a TPEResponseListener thread for
 * the answer. The socket field is the state shared by these calls, so openSocket has to run before
 * sendMessage, getLocalPort and closeSocket.
 */
package com.obnorio.phacaisse.concert.transport;

import com.obnorio.phacaisse.concert.listener.TPEResponseListener;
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

@Service("phaCaisseConcertTransport")
@Lazy
public class PhaCaisseConcertTransport implements ITransportConcert {

  private static final Logger log = LoggerFactory.getLogger(PhaCaisseConcertTransport.class);

  private Socket socket;
  private String host;
  private int port;

  private static final int TIMEOUT_CONNECTION = 30000; // En millisecondes
  private static final String IMPOSSIBLE_DE_DIALOGUER_AVEC_LE_TPE = "Impossible de dialoguer avec le TPE";

  /**
   * An empty host and port -1 are the unset markers that checkPresenceParamHostAndPort rejects.
   */
  public PhaCaisseConcertTransport() {
    this.host = "";
    this.port = -1;
  }

  @Override
  public void openSocket() throws PhaCaisseException {
    // A socket that is connected and not yet closed is reused, so repeated calls don't reconnect.
    if (isAlreadyConnected()) {
      return;
    }

    checkPresenceParamHostAndPort();

    try {
      log.info("Ouverture du socket vers : " + host + ":" + port);
      this.socket = new Socket();
      // The connect waits at most 30 s. The timeout and unknown-host catches must come before
      // IOException, which is their superclass; the first maps to TIMEOUT and the other two to
      // NO_RESPOND.
      this.socket.connect(new InetSocketAddress(host, port), TIMEOUT_CONNECTION);
    } catch (SocketTimeoutException e) {
      throw new PhaCaisseException(PhaCaisseError.TIMEOUT, "Impossible de se connecter dans le délai imparti");
    } catch (UnknownHostException e) {
      throw new PhaCaisseException(PhaCaisseError.NO_RESPOND, "Impossible de se connecter au TPE : " + host + " introuvable");
    } catch (IOException e) {
      throw new PhaCaisseException(PhaCaisseError.NO_RESPOND, "Impossible de dialoguer avec le TPE");
    }
  }

  /**
   * 
   * @param requete La requete à envoyer au TPE.
   */
  @Override
  public byte[] sendMessage(byte[] requete) throws PhaCaisseException {
    if (requete == null) {
      throw new PhaCaisseException(PhaCaisseError.IMPOSSIBLE, "Pas de message a envoyer au TPE");
    }

    if (socket == null) {
      throw new PhaCaisseException(PhaCaisseError.IMPOSSIBLE, IMPOSSIBLE_DE_DIALOGUER_AVEC_LE_TPE);
    }

    // Ajout de la taille du message au début
    byte[] message = addLengthBytes(requete);
    // The frame is decoded with the platform charset, so the two length bytes show as raw
    // characters in the log.
    log.info("Envoi du message au TPE [" + new String(message) + "].");
    byte[] resultat;
    TPEResponseListener responseListener;

    try {
      // Closing this stream at the end of the block also closes the socket, so the next openSocket
      // finds it closed and connects again.
      try (BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream())) {
        out.write(message);
        out.flush();
        // The listener reads the reply from the same socket on its own thread; join blocks the
        // caller until that thread ends, which makes the exchange synchronous.
        responseListener = new TPEResponseListener(socket);
        final Thread thread = new Thread(responseListener);
        thread.start();
        thread.join();
      } catch (IOException e) {
        throw new PhaCaisseException(PhaCaisseError.IO_ERROR, IMPOSSIBLE_DE_DIALOGUER_AVEC_LE_TPE);
      }

      // A null or empty reply means the terminal did not answer, and it becomes TECHNICAL_ERROR.
      resultat = responseListener.getResponse();

      if (resultat == null || resultat.length == 0) {
        throw new PhaCaisseException(PhaCaisseError.TECHNICAL_ERROR, "Le TPE n'a pas répondu à la demande");
      }
      return resultat;
    } catch (InterruptedException e) {
      // The interrupt flag is restored before the interruption is turned into a
      // PhaCaisseException.
      Thread.currentThread().interrupt();
      throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, IMPOSSIBLE_DE_DIALOGUER_AVEC_LE_TPE);
    }
  }

  /**
   * Retourne le message passé en paramètre avec les bytes de taille en préfixe.
   * 
   * @param message Le message à préfixer.
   * @return Le message préfixé des bytes de longueur.
   */
  public static byte[] addLengthBytes(byte[] message) {
    // The size counts the two header bytes too. For example, a 10-byte request gives 12, so the
    // header is 0x00 0x0C, which matches checkLengthOfCommand's rule that the header equals the
    // whole array length. The two bytes hold values up to 65535.
    final int messageSize = message.length + 2;
    byte[] response = new byte[messageSize];

    // Préfixe du message avec un header de deux octets
    // correspondant à la taille totale du message
    response[0] = (byte) ((messageSize >> 8) & 0xFF); // MSB
    response[1] = (byte) (messageSize & 0xFF); // LSB
    System.arraycopy(message, 0, response, 2, message.length); // Copie du reste du message
    return response;
  }

  @Override
  public void closeSocket() throws PhaCaisseException {
    try {
      log.info("Fermeture du socket TPE");
      socket.close();
    } catch (IOException e) {
      throw new PhaCaisseException(PhaCaisseError.IO_ERROR, IMPOSSIBLE_DE_DIALOGUER_AVEC_LE_TPE);
    }
  }

  @Override
  public void setHost(String host) {
    this.host = host;
  }

  @Override
  public void setPort(int port) {
    this.port = port;
  }

  @Override
  public int getPort() {
    return port;
  }

  @Override
  public int getLocalPort() {
    return socket.getLocalPort();
  }

  private boolean isAlreadyConnected() {
    // isConnected stays true after a close, so isClosed must also be checked to tell whether the
    // socket is still live.
    return socket != null && socket.isConnected() && !socket.isClosed();
  }

  private void checkPresenceParamHostAndPort() throws PhaCaisseException {
    if (host.isEmpty()) {
      log.error("Impossible de dialoguer avec le TPE : Pas de host defini.");
      throw new PhaCaisseException(PhaCaisseError.TECHNICAL_ERROR, "host inconnu");
    }

    // -1 is the unset value from the constructor; other port values are passed on to connect.
    if (port == -1) {
      log.error("Impossible de dialoguer avec le TPE : Pas de port defini.");
      throw new PhaCaisseException(PhaCaisseError.TECHNICAL_ERROR, "port inconnu");
    }
  }

}
