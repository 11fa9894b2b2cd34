package com.obnorio.phacaisse.offizzy.transport;

import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyReponseCommand;

import java.io.BufferedInputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Interface de la couche de transport.
 */
public interface ITransportOffizzy {
    /**
     * Connecte le socket.
     *
     * @param inputStreams certificats
     * @throws PhaCaisseException phaCaisse error
     */
    void connect(List<BufferedInputStream> inputStreams) throws PhaCaisseException;

    /**
     * Envoie un mesage sur le socket.
     *
     * @param message          message
     * @param listListeners    les lisiteners
     * @param streamCertifcats certificats
     * @throws PhaCaisseException phaCaisse error
     */
    void sendMessage(byte[] message, List<PinPadMsgListener> listListeners, List<BufferedInputStream> streamCertifcats) throws PhaCaisseException;

    /**
     * Ferme le socket.
     *
     * @throws PhaCaisseException phaCaisse error
     */
    void socketClose() throws PhaCaisseException;

    /**
     * Envoie un mesage sur le socket.
     *
     * @param message message
     * @throws PhaCaisseException phaCaisse error
     */
    void sendMessageWithoutResponse(byte[] message, List<BufferedInputStream> streamCertifcats) throws PhaCaisseException;


    BlockingQueue<AbstractOffizzyReponseCommand> getReponseQueue();
}
