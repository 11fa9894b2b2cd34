/*
 * Declares a decoder that turns one received byte frame into a pin-pad message or fails with
 * PhaCaisseException, and exposes a settable blocking queue of response commands.
 */
package com.obnorio.phacaisse.offizzy.decoder;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyReponseCommand;

import java.util.concurrent.BlockingQueue;

public interface IDecoder {

    AbstractPinPadMessage decode(byte[] byteBuff) throws PhaCaisseException;

    BlockingQueue<AbstractOffizzyReponseCommand> getReponseQueue();

    void setReponseQueue(BlockingQueue<AbstractOffizzyReponseCommand> reponseQueue);
}
