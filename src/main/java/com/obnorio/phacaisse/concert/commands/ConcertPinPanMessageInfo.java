/*
 * Wraps raw pin pad bytes as a MESSAGE-type message; the parent decodes its text up to the first
 * zero byte.
 */
package com.obnorio.phacaisse.concert.commands;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;

public class ConcertPinPanMessageInfo extends ConcertPinPadMessage {


    public ConcertPinPanMessageInfo(byte[] donneeBrute) {
        super(donneeBrute, AbstractPinPadMessage.MessageType.MESSAGE);
    }
}
