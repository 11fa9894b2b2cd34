package com.obnorio.phacaisse;

/**
 * A single validity check; callers get only a boolean, with no reason when the licence is refused.
 */
public interface ILicence {

    /**
     * Retourne true si la licence est valide, sinon false
     */
    boolean isOk();
}
