package com.obnorio.phacaisse.concert;

import com.obnorio.phacaisse.IPhaCaisse;

/**
 * Adds the network endpoint and the response wait limit to the raw terminal service.
 */
public interface IPhaCaisseConcert extends IPhaCaisse {

    void setHost(String host);

    void setPort(int port);

    /**
     * Définit le timeout de reception du message
     *
     * @param timeoutSecond : temps en secondes
     */
    void setTimeout(int timeoutSecond);
}
