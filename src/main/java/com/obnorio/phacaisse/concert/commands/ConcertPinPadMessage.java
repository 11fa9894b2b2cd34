package com.obnorio.phacaisse.concert.commands;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;

import java.nio.charset.StandardCharsets;

public class ConcertPinPadMessage extends AbstractPinPadMessage {

    public ConcertPinPadMessage(byte[] donneeBrute, MessageType messageType) {
        super(donneeBrute, messageType);
        this.message = this.extractMessage(donneeBrute);
    }

    /**
     * Reads up to the first zero byte or the end of the array, decoded as UTF-8, the charset in
     * which PhaCaisseConcertImpl encodes the messages.
     */
    private String extractMessage(byte[] data) {
        int countChar = 0;
        while (countChar < data.length && data[countChar] != 0) {
            countChar++;
        }
        return new String(data, 0, countChar, StandardCharsets.UTF_8);
    }


}
