package com.obnorio.phacaisse.commands;

/**
 * Message émis par le TPE au cours d'une opération. Le contenu brut est gardé tel que reçu, et
 * chaque sous-classe en extrait le texte.
 */
public abstract class AbstractPinPadMessage {

    /**
     * Types de message du TPE. La valeur est le code d'un caractère qui ouvre le contenu d'une
     * trame Offizzy.
     */
    public enum MessageType {
        MESSAGE("M"),
        ENTRY("S"),
        ABORT_ENTRY("X"),
        TICKET("T");

        private final String value;

        private MessageType(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Contenu brut du message.
     */
    protected byte[] content;

    /**
     * Texte du message, rempli par les sous-classes.
     */
    protected String message;

    private final MessageType type;

    public AbstractPinPadMessage(byte[] content, MessageType type) {
        this.content = content;
        this.type = type;
    }

    public MessageType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
