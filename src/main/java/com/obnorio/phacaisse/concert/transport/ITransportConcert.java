/*
 * Contract for a socket link to the payment terminal: host and port are set first, then the socket
 * is opened, byte messages are exchanged and the socket is closed.
 */
package com.obnorio.phacaisse.concert.transport;

import com.obnorio.phacaisse.exception.PhaCaisseException;

public interface ITransportConcert {

    public void openSocket() throws PhaCaisseException;

    public byte[] sendMessage(byte[] requete) throws PhaCaisseException;

    public void closeSocket() throws PhaCaisseException;

    public void setHost(String host);

    public void setPort(int port);

    public int getPort();

    public int getLocalPort();

}
