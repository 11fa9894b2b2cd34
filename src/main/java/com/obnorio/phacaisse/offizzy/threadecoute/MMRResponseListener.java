/*
 * Reads the terminal socket as a Runnable and reassembles byte frames across reads. Each chunk is
 * joined to the fragment left from the previous read. decomposerResultat splits the joined bytes
 * into STX…ETX+LRC frames plus a remainder, and traiteBufferLu decodes the complete frames and
 * keeps the incomplete part. Decoded pin-pad messages and decode errors go to the listener list,
 * while responses land in the decoder's queue reached through getReponseQueue. Reading ends when
 * the stream ends or the socket closes, and the socket is then closed.
 */
package com.obnorio.phacaisse.offizzy.threadecoute;

import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyCommand;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyReponseCommand;
import com.obnorio.phacaisse.offizzy.decoder.IDecoder;
import com.obnorio.phacaisse.offizzy.decoder.OffizzyDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MMRResponseListener implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(MMRResponseListener.class);
    private static final int BUFFER_SIZE = 1024;
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    /**
     * Holds only the bytes of the latest read; it is how run hands the chunk to traiteBufferLu.
     */
    private byte[] byteBuff;
    private Socket socket;
    /**
     * The caller's list itself is kept and iterated for every frame, so later changes to it are
     * seen here.
     */
    private List<PinPadMsgListener> listListeners;
    private IDecoder decoder;

    public MMRResponseListener(Socket socket, List<PinPadMsgListener> listListeners) {

        this.socket = socket;
        this.listListeners = listListeners;
        // A separate decoder per listener, so its response queue and error table belong to this
        // instance alone.
        this.decoder = new OffizzyDecoder();
    }

    @Override
    public void run() {
        if (socket == null || socket.isClosed()) {
            log.error("Erreur lors de la lecture de la reponse du MMR OFFIZZY : La socket est nulle ou fermee.");
            return;
        }

        // Closing the socket's input stream on exit also closes the socket; fermerSocket in
        // finally handles the case where it is still open.
        try (ByteArrayOutputStream bstrBuff = new ByteArrayOutputStream();
             InputStream inSocket = socket.getInputStream()) {
            byte[] buff = new byte[BUFFER_SIZE];
            int nbByteRead;

            byte[] curBuff = EMPTY_BYTE_ARRAY;
            // isClosed is checked before each read so a socket closed by shutdown stops the loop;
            // a read already blocked fails with SocketException instead.
            while (!socket.isClosed() && (nbByteRead = inSocket.read(buff)) != -1) {
                bstrBuff.write(buff, 0, nbByteRead);
                // The stream is reset every pass, so byteBuff holds just this chunk.
                byteBuff = bstrBuff.toByteArray();
                // With leftover [STX,'a'] and chunk ['b',ETX,L,STX,'c'], the joined bytes give one
                // complete frame, decoded now, and [STX,'c'] becomes the new leftover.
                byte[] resultat = traiteBufferLu(curBuff, nbByteRead);
                bstrBuff.reset();
                curBuff = resultat;
            }
            if (curBuff.length > 0) {
                byte[][] resultat = decomposerResultat(curBuff);
                curBuff = resultat[0];
                while (curBuff.length > 0) {
                    traiteMessage(curBuff);
                    resultat = decomposerResultat(curBuff);
                    curBuff = resultat[0];
                }
            }
        } catch (SocketException ex) {
            // Reached when the socket is closed during a blocked read; treated as a normal end.
            log.info("La communication avec le MMR a été interrompue");
        } catch (IOException ex) {
            if (ex.getCause() instanceof SocketException) {
                log.info("La communication avec le MMR a été interrompue");
            } else {
                // impossible de poursuivre l'operation => erreur
                log.error("Erreur lors de la lecture de la réponse du MMR OFFIZZY", ex);
            }
        } finally {
            fermerSocket();
        }
    }

    private void fermerSocket() {
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                log.error("Erreur lors de la fermeture de la socket", e);
            }
        }
    }

    // traite les messages complets et renvoie le dernier fragment incomplet
    private byte[] traiteBufferLu(byte[] curBuff, int nbuff) {
        byte[] resultat = new byte[0];
        byte[] newBuff = new byte[curBuff.length + nbuff];
        System.arraycopy(curBuff, 0, newBuff, 0, curBuff.length);
        // Only the first nbuff bytes of byteBuff are the new chunk; they follow the leftover.
        System.arraycopy(byteBuff, 0, newBuff, curBuff.length, nbuff);
        for (byte[] message : decomposerResultat(newBuff)) {
            // Pieces whose ETX is followed by the LRC are decoded. A piece without one, or ending
            // on its ETX, is an incomplete frame, kept for the next read.
            if (message.length > 0) {
                if (findFirstIndexEtx(message, 0, message.length) + 1 < message.length)
                    traiteMessage(message);
                else
                    resultat = message;
            }
        }
        return resultat;

    }

    /**
     * A decode failure reaches every listener's onError with the exception text; a null result, as
     * for queued responses, notifies nobody.
     */
    private void traiteMessage(byte[] buffForLRC) {
        AbstractPinPadMessage pinPadMessage = null;
        try {
            pinPadMessage = decoder.decode(buffForLRC);
        } catch (PhaCaisseException e) {
            listListeners.forEach(pinPadMsgListener -> pinPadMsgListener.onError(e.getMessage()));
        }

        if (pinPadMessage != null) {
            AbstractPinPadMessage finalPinPadMessage = pinPadMessage;
            listListeners.forEach(pinPadMsgListener -> pinPadMsgListener.onMessage(finalPinPadMessage));
        }

    }


    // messages extraits (STX ... ETX + LRC) suivis du reste du buffer
    private byte[][] decomposerResultat(byte[] buff) {
        // Element 0 is the first frame, from the first STX through the byte after its ETX, so
        // bytes before that STX are dropped; later elements come from recursing on the rest, the
        // last being the unsplit remainder.
        byte[][] resultat = new byte[2][];
        byte[] message;
        int stx = findFirstIndexStrx(buff, 0, buff.length);
        int etx = findFirstIndexEtx(buff, stx, buff.length);
        // With no STX at all, both frame and remainder are empty, so those bytes are discarded.
        if (stx != buff.length) {
            if (etx + 1 < buff.length) {
                // STX through ETX plus one LRC byte: stx 0 and etx 3 give 5 bytes.
                message = new byte[etx - stx + 2];
                System.arraycopy(buff, stx, message, 0, message.length);

                byte[] second = new byte[buff.length - (etx + 2)];
                System.arraycopy(buff, etx + 2, second, 0, buff.length - (etx + 2));
                buff = second; // très mauvaise pratique
            } else
                message = new byte[0];
        } else {
            message = new byte[0];
            buff = new byte[0];
        }
        resultat[0] = message;
        resultat[1] = buff;

        etx = findFirstIndexEtx(buff, 0, buff.length);
        // Recursion goes on only after a frame was cut and the remainder still holds an ETX; the
        // nested elements follow this frame.
        if (message.length > 0 && etx != buff.length) {
            byte[][] next = decomposerResultat(buff);
            resultat = new byte[next.length + 1][];
            resultat[0] = message;
            for (int j = 0; j < next.length; j++)
                resultat[j + 1] = next[j];
        }


        return resultat;
    }

    private int findFirstIndexStrx(byte[] buff, int start, int end) {
        return findFirstIndexOf(buff, AbstractOffizzyCommand.STRX, start, end);
    }

    private int findFirstIndexEtx(byte[] buff, int start, int end) {
        return findFirstIndexOf(buff, AbstractOffizzyCommand.ETX, start, end);
    }

    /**
     * Returns end rather than -1 when the byte is absent, which callers compare against the buffer
     * length.
     */
    private int findFirstIndexOf(byte[] buff, byte byteToFind, int start, int end) {
        for (int i = start; i < end; i++) {
            if (buff[i] == byteToFind) {
                return i;
            }
        }
        return end;
    }

    public BlockingQueue<AbstractOffizzyReponseCommand> getReponseQueue() {
        return decoder.getReponseQueue();
    }

    /**
     * Closing here makes a read blocked in run fail with SocketException, which run logs at info
     * level before its finally runs.
     */
    public void shutdown() {
        if (socket != null && !socket.isClosed()) {
            try {
                log.info("Fermeture du socket de communication avec le TPE.");
                socket.close();
            } catch (IOException e) {
                log.error("Impossible de fermer le socket de communication avec le TPE.", e);
            }
        }
    }
}
