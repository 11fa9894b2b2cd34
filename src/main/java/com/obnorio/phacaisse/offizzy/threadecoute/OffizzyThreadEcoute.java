package com.obnorio.phacaisse.offizzy.threadecoute;

import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyCommand;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyReponseCommand;
import com.obnorio.phacaisse.offizzy.decoder.IDecoder;
import com.obnorio.phacaisse.offizzy.decoder.OffizzyDecoder;
import com.obnorio.phacaisse.types.PhaCaisseError;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * DEPRECATED
 * <p>
 * Processus d'écoute des messages PinPad provenant de PayPharma
 *
 */
@Deprecated
@Lazy
@Service
public final class OffizzyThreadEcoute implements IThreadEcoute {
    private static final int PORT = 9092;
    private static final Logger log = LoggerFactory.getLogger(OffizzyThreadEcoute.class);
    private List<PinPadMsgListener> listListeners = new ArrayList<>();
    private boolean alive;

    /**
     * Buffer de lecture du canal réseau.
     */
    private ByteBuffer byteBuff;

    /**
     * Socket d'écoute.
     */
    private ServerSocketChannel serverSocket;

    /**
     * Décodeur Offizzy.
     */
    private IDecoder decoder = new OffizzyDecoder();

    @Override
    public void init() throws PhaCaisseException {
        try {
            log.info("Initialisation du socket d'écoute.");
            shutdown();

            // Ouverture du socket
            serverSocket = ServerSocketChannel.open();
            serverSocket.socket().bind(new InetSocketAddress(PORT));

            // Initialisation du buffer de lecture
            byteBuff = ByteBuffer.allocate(1024);

            // C'est parti !
            alive = true;
        } catch (IOException ex) {
            throw new PhaCaisseException(PhaCaisseError.SERVER_CAISSE, null);
        }
    }

    @Override
    public BlockingQueue<AbstractOffizzyReponseCommand> getReponseQueue() {
        return this.decoder.getReponseQueue();
    }

    @Override
    public void addListener(PinPadMsgListener listener) {
        listListeners.add(listener);
    }

    @Override
    public void removeListener(PinPadMsgListener listener) {
        if (listListeners != null){
            listListeners.remove(listener);
        }
    }

    @Override
    public List<PinPadMsgListener> getListeners() {
        return listListeners;
    }

    @Override
    public void run() {
        // Ecoute les messages provenant du PayPharma MMR
        try {
            while (alive) {
                // Attend une connexion entrante, fermée une fois lue
                try (SocketChannel socketChannel = serverSocket.accept()) {
                    // S'il reste des octets non traités du dernier buffer
                    byte[] bytesDejaLus = new byte[0];
                    while (true) {
                        // Réinitialise le buffer
                        ((Buffer) byteBuff).clear();

                        // Lit les 1024 caractères disponibles
                        final int bytesLus = socketChannel.read(byteBuff);

                        // Plus de données dans le socket
                        if (bytesLus == -1) {
                            break;
                        }

                        bytesDejaLus = traiteBufferLu(bytesDejaLus, bytesLus);
                    }

                    // S'il reste des octets non traités
                    if (bytesDejaLus.length > 0) {
                        // Décompose les messages résultants
                        byte[] messages = decomposerResultat(bytesDejaLus)[0];
                        while (messages.length > 0) {
                            // Traite les messages
                            traiteMessage(messages);

                            // Extrait les messages suivants
                            messages = decomposerResultat(messages)[0];
                        }
                    }
                } catch (ClosedByInterruptException ex) {
                    alive = false;
                } catch (IOException ex) {
                    // Only a closed listening socket ends the loop; a connection that fails is
                    // reported and the next one is awaited.
                    if (!serverSocket.isOpen()) {
                        throw ex;
                    }
                    for (PinPadMsgListener listener : listListeners) {
                        listener.onError("Impossible de lire les messages provenant de PayPharma");
                    }
                }
            }
        } catch (IOException ex) {
            for (PinPadMsgListener listener : listListeners) {
                listener.onError("Impossible de lire les messages provenant de PayPharma");
            }
        }

        System.out.println("PayPharma ThreadEcoute arrêté !");
    }

    /**
     * Traite le buffer des bytes lu sur le socket.
     *
     * @param bytesDejaLus bytes non traités
     * @param bytesLus     nombre de bytes lus
     * @return nouveau buffer de bytes non traités
     */
    private byte[] traiteBufferLu(final byte[] bytesDejaLus, final int bytesLus) {
        // S'il reste des octets non traités du dernier buffer
        byte[] messagesSuivants = new byte[0];

        // Rajoute les byte non lus
        byte[] messages = new byte[bytesDejaLus.length + bytesLus];
        System.arraycopy(bytesDejaLus, 0, messages, 0, bytesDejaLus.length);
        System.arraycopy(byteBuff.array(), 0, messages, bytesDejaLus.length, bytesLus);

        // Décompose les messages résultants
        final byte[][] resultats = decomposerResultat(messages);
        for (int i = 0; i < resultats.length; i++) {
            final byte[] message = resultats[i];
            if (message.length > 0) {
                if (i == resultats.length - 1) {
                    // Réponse incomplète, on ajoute aux octets dejà lus
                    messagesSuivants = message;
                } else {
                    // Traite le message
                    traiteMessage(message);
                }
            }
        }

        return messagesSuivants;
    }

    /**
     * Traite le message reçu.
     *
     * @param message message
     */
    private void traiteMessage(final byte[] message) {
        AbstractPinPadMessage msg = null;

        try {
            msg = decoder.decode(message);
        } catch (PhaCaisseException e) {
            for (PinPadMsgListener listener : listListeners) {
                listener.onError(e.getMessage());
            }
        }

        if (msg != null) {
            for (PinPadMsgListener listener : listListeners) {
                listener.onMessage(msg);
            }
        }
    }

    /**
     * Recherche la position du premier caractère de début de message (STX)
     *
     * @param array tableau de bytes
     * @param start index de début de recherche
     * @param end   index de fin de recherche
     * @return index de premier STX trouvé, end sinon
     */
    private int findFirstIndexStrx(byte[] array, int start, int end) {
        return findFirstIndexOf(array, AbstractOffizzyCommand.STRX, start, end);
    }

    /**
     * Recherche la position du premier caractère de fin de message (ETX)
     *
     * @param array tableau de bytes
     * @param start index de début de recherche
     * @param end   index de fin de recherche
     * @return index de premier ETX trouvé, end sinon
     */
    private int findFirstIndexEtx(byte[] array, int start, int end) {
        return findFirstIndexOf(array, AbstractOffizzyCommand.ETX, start, end);
    }

    /**
     * Recherche la position du premier caractère donné dans le buffer.
     *
     * @param array tableau de bytes
     * @param b     byte à rechercher
     * @param start index de début de recherche
     * @param end   index de fin de recherche
     * @return index de premier byte trouvé, end sinon
     */
    private int findFirstIndexOf(byte[] array, byte b, int start, int end) {
        int result = start;
        while ((result < end) && (array[result] != b)) {
            result++;
        }
        return result;
    }

    /**
     * Recherche des messages dans un buffer de bytes, en fonction des limites de message (STX / ETX)
     *
     * @param messages messages
     */
    private byte[][] decomposerResultat(byte[] messages) {
        // Recherche le premier indexe de STX & ETX
        final int indexSTX = findFirstIndexStrx(messages, 0, messages.length);
        final int indexETX = findFirstIndexEtx(messages, indexSTX, messages.length);

        byte[] message;
        byte[] messages2;

        if (indexSTX != messages.length) {
            if (indexETX + 1 < messages.length) {
                // Trouvé le premier message en entier
                message = new byte[indexETX - indexSTX + 2]; // +2 pour ETX et CHK

                // Copie le premier message
                System.arraycopy(messages, indexSTX, message, 0, message.length);

                // Garde seulement les messages suivants
                messages2 = new byte[messages.length - (indexETX + 2)];
                System.arraycopy(messages, indexETX + 2, messages2, 0, messages.length - (indexETX + 2));
                messages = messages2;
            } else {
                // Trouvé le début d'un message, mais pas la fin
                message = new byte[0];
            }
        } else {
            // Aucun messages trouvé
            message = new byte[0];
            messages = new byte[0];
        }

        // S'il reste des messages, on les décompose à leur tour
        byte[][] results = new byte[2][];
        results[0] = message;
        results[1] = messages;
        if (message.length > 0 && findFirstIndexEtx(messages, 0, messages.length) != messages.length) {
            byte[][] sousResultats = decomposerResultat(messages);

            results = new byte[sousResultats.length + 1][];
            results[0] = message;
            for (int i = 0; i < sousResultats.length; i++) {
                results[i + 1] = sousResultats[i];
            }
        }

        return results;
    }

    @Override
    public void shutdown() {
        if ((serverSocket != null) && serverSocket.isOpen()) {
            try {
                log.info("Fermeture du socket d'écoute.");
                serverSocket.close();
            } catch (IOException e) {
                log.error("Impossible de fermer le socket d'écoute.", e);
            }
        }
    }
}
