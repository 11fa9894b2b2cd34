package com.obnorio.phacaisse.concert.message.util;

import java.util.Arrays;

public final class IntegrityUtils {

    private IntegrityUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Vérifie qu'une commande est valide
     */
    public static boolean checkCommandIntegrity(String command) {
        // Fewer than 2 characters is rejected here, before the substring call. Only commands
        // starting with "CZ" are accepted.
        if (command.length() < 2) {
            return false;
        }

        if (!"CZ".equals(command.substring(0, 2))) {
            return false;
        }

        return true;
    }

    /**
     * Vérifie qu'un tag est valide
     */
    public static boolean checkTagIntegrity(String tag) {
        if (tag.length() < 6) {
            return false;
        }

        int len;
        // Characters 2 to 4 hold the declared length of everything after the first 5 characters.
        // For example, "AB003xyz" declares 3 and has 8 - 5 = 3, so it is valid.
        String lenStr = tag.substring(2, 5);
        try {
            len = Integer.parseInt(lenStr);
        } catch (NumberFormatException e) {
            return false;
        }

        // Verification de la longueur
        if (len != (tag.length() - 5)) {
            return false;
        }

        return true;
    }

    /**
     * Verification que la longueur calculee correspond a la longueur declaree
     */
    public static boolean checkLengthOfCommand(byte[] response) {
        // A response shorter than the header throws instead of returning false.
        if (response.length < 2) {
            throw new IllegalArgumentException("La commande a verifier ne peut pas avoir une longueur inferieure a 2");
        }

        // The header holds the total length including its own 2 bytes, in the layout
        // addLengthBytes produces. For example, 0x00 0x07 followed by 5 bytes gives 7, which
        // matches.
        byte[] hByte = Arrays.copyOfRange(response, 0, 2);
        int length = convertBytesToNumber(hByte);

        return length == response.length;
    }

    /**
     * Java bytes are signed, so each byte is masked before combining. For example, 0x01 0xF4 gives
     * 256 + 244 = 500.
     */
    private static int convertBytesToNumber(byte[] tab) {
        if (tab.length != 2) {
            throw new IllegalArgumentException("Le tableau de bytes doit contenir exactement 2 \u00e9l\u00e9ments.");
        }

        // Convertir les octets à leur valeur non signée
        int high = tab[0] & 0xFF; // Convertir le premier octet à non signé
        int low = tab[1] & 0xFF; // Convertir le deuxième octet à non signé

        // Combiner les deux octets en un nombre
        return (high << 8) | low;
    }

}
