package com.obnorio.phacaisse.offizzy.transport;

import com.obnorio.phacaisse.exception.PhaCaisseException;

/**
 * DEPRECATED
 * <p>
 * Interface de la couche de transport.
 */
@Deprecated
public interface ITransport {
    /**
     * Connecte le socket.
     *
     * @throws PhaCaisseException phaCaisse error
     */
    void connect() throws PhaCaisseException;

    /**
     * Envoie un mesage sur le socket.
     *
     * @param message message
     * @throws PhaCaisseException phaCaisse error
     */
    void sendMessage(byte[] message) throws PhaCaisseException;

    /**
     * Ferme le socket.
     *
     * @throws PhaCaisseException phaCaisse error
     */
    void socketClose() throws PhaCaisseException;
}
