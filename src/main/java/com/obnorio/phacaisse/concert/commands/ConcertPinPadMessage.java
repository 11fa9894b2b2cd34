package com.obnorio.phacaisse.concert.commands;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;

public class ConcertPinPadMessage extends AbstractPinPadMessage {

    public ConcertPinPadMessage(byte[] donneeBrute, MessageType messageType) {
        super(donneeBrute, messageType);
        this.message = this.extractMessage(donneeBrute);
    }

    /**
     * Reads up to the first zero byte or the end of the array, mapping each byte to one char with
     * no charset decoding.
     */
    private String extractMessage(byte[] data) {
        var msgBuilder = new StringBuilder();
        int countChar = 0;
        while (countChar < data.length && data[countChar] != 0) {
            msgBuilder.append((char) data[countChar]);
            countChar++;
        }
        return msgBuilder.toString();
    }


}
