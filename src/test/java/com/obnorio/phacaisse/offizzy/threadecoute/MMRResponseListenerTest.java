/*
 * Checks that MMRResponseListener, running on its own thread, waits for a frame's last byte (the
 * LRC) when it arrives in a later read than the ETX. The frame is written in two parts 200 ms
 * apart, and the test passes only if no error is reported and the message is decoded whole.
 * join(5000) keeps a hung reader from blocking the test forever.
 */
package com.obnorio.phacaisse.offizzy.threadecoute;

import static org.junit.Assert.assertEquals;

import com.obnorio.phacaisse.Ecoute;
import com.obnorio.phacaisse.offizzy.decoder.OffizzyDecoderTest;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;

public class MMRResponseListenerTest {

    @Test
    public void aFrameCutRightAfterItsEtxWaitsForItsLrc() throws Exception {
        Ecoute ecoute = new Ecoute();
        byte[] trame = OffizzyDecoderTest.trame("MINSEREZ CARTE\0");
        try (ServerSocket serveur = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), serveur.getLocalPort());
             Socket mmr = serveur.accept()) {
            Thread lecteur = new Thread(new MMRResponseListener(client, List.of(ecoute)));
            lecteur.start();
            OutputStream out = mmr.getOutputStream();
            // Everything but the last byte, so STX, post, content and ETX all arrive together
            // without the LRC.
            out.write(trame, 0, trame.length - 1);
            out.flush();
            Thread.sleep(200);
            out.write(trame, trame.length - 1, 1);
            // Closing mmr ends the stream, which lets the reader thread finish before join times
            // out.
            mmr.close();
            lecteur.join(5000);
        }
        assertEquals(List.of(), ecoute.erreurs);
        assertEquals("INSEREZ CARTE", ecoute.messages.get(0).getMessage());
    }
}
