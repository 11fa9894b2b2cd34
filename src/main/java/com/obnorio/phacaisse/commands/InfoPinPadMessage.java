/*
 * Wraps terminal text as a MESSAGE pin pad message, passing its UTF-8 bytes to the parent and
 * keeping the string.
 */
package com.obnorio.phacaisse.commands;

import java.nio.charset.StandardCharsets;

/**
 * Message d'information émis par le TPE
 */
public class InfoPinPadMessage extends AbstractPinPadMessage {

    public InfoPinPadMessage(String message) {
        super(message.getBytes(StandardCharsets.UTF_8), MessageType.MESSAGE);

        this.message = message;
    }
}
