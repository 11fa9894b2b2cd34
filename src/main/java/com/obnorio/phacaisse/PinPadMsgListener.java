package com.obnorio.phacaisse;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;

/**
 * Interface évenementielle permettant de récupérer les messages du TPE
 */
public interface PinPadMsgListener {

    /**
     * Message émis par le TPE au cours d'une opération
     *
     * @param message Message du TPE
     */
    void onMessage(AbstractPinPadMessage message);

    /**
     * Lorque ce message est passé, c'est que le TPE à détecté une erreur
     *
     * @param message Message d'erreur du TPE
     */
    void onError(String message);
}
