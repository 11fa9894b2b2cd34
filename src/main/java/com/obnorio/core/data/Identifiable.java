package com.obnorio.core.data;

/**
 * Objet identifié par un entier
 */
public interface Identifiable {

    /**
     * Implementations expose an int identifier; nothing here constrains its range or uniqueness.
     */
    int getId();
}
