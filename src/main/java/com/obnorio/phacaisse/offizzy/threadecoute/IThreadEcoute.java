/*
 * Declares, as a deprecated Runnable, a listening component that exposes a response-command queue,
 * lets pin-pad message listeners be added, removed and listed, and has init and shutdown steps.
 */
package com.obnorio.phacaisse.offizzy.threadecoute;

import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyReponseCommand;

import java.util.List;
import java.util.concurrent.BlockingQueue;

@Deprecated
public interface IThreadEcoute extends Runnable {

    BlockingQueue<AbstractOffizzyReponseCommand> getReponseQueue();

    void shutdown();

    void addListener(PinPadMsgListener listener);

    void removeListener(PinPadMsgListener listener);

    List<PinPadMsgListener> getListeners();

    void init() throws PhaCaisseException;
}
