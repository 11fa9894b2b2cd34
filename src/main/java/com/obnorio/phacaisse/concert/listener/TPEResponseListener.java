package com.obnorio.phacaisse.concert.listener;

import com.obnorio.phacaisse.concert.message.util.IntegrityUtils;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.types.PhaCaisseError;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe qui  s'occupe de la réception de la réponse venant du pinpad.
 */
public class TPEResponseListener implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(TPEResponseListener.class);

    /**
     * Socket de communication avec le pinpad
     */
    private Socket socket;
    /**
     * Buffer de données pour recevoir la réponse du pinpad.
     */
    private byte[] response;

    /**
     * Constructeur initialisant la socket
     *
     * @param socket la socket de communication
     */
    public TPEResponseListener(Socket socket) {
        this.socket = socket;
    }

    /**
     * Lit la réponse du pinpad sur la socket jusqu'à la fin de l'entrée.
     */
    @Override
    public void run() {

        // Returns without reading, so getResponse stays null.
        if (socket == null || socket.isClosed()) {
            log.error("Erreur lors de la lecture de la réponse du TPE : La socket est nulle ou fermée.");
            return;
        }

        try (BufferedInputStream bisr = new BufferedInputStream(socket.getInputStream());
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {

            int read;
            byte[] tempBuff = new byte[2048];

            // Boucle de lecture
            while ((read = bisr.read(tempBuff)) > 0) {
                baos.write(tempBuff, 0, read);
                // La réponse brute reste en place si le contrôle de longueur échoue
                response = baos.toByteArray();
                // A reply split over several reads is checked once the length its header declares
                // has arrived.
                if (response.length >= 2 && ((response[0] & 0xFF) << 8 | (response[1] & 0xFF)) <= response.length) {
                    response = checkDataAndRemoveLengthCheckBytes(response);
                    baos.reset();
                }
            }

            // read(byte[]) on a 2048-byte buffer never returns 0, so the loop only ends here at -1
            // or through an exception.
            if (read == -1) {
                log.debug("Fin de l'entrée atteinte");
            }
        } catch (IOException | PhaCaisseException e) {
            log.error("Erreur lors de la lecture de la réponse du TPE", e);
        }
    }

    /**
     * Permet de vérifier l'intégrité des première et deuxième octets
     * pour s'assurer que l'on a toutes les données.
     * Si tout est ok, on retire ces deux premiers octets et on retourne les données utiles
     *
     * @param data les données à vérifier
     * @return les données vérifiées
     */
    byte[] checkDataAndRemoveLengthCheckBytes(byte[] data) throws PhaCaisseException {
        if (IntegrityUtils.checkLengthOfCommand(data)) {
            // Example: a 7-byte chunk that passes the check yields the last 5 bytes.
            byte tmp[] = new byte[data.length - 2];
            System.arraycopy(data, 2, tmp, 0, data.length - 2);
            return tmp;
        }

        log.debug("Les octets de controle de longueur de sont pas en phase avec la longeur des donnees");
        throw new PhaCaisseException(PhaCaisseError.TECHNICAL_ERROR, "Erreur lors du controle de coherences des donnees");
    }

    /**
     * Getter de la réponse du terminal
     *
     * @return la réponse du terminal
     */
    public byte[] getResponse() {
        // Null if nothing was read.
        return response;
    }


}
