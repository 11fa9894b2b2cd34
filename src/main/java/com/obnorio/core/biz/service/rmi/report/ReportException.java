package com.obnorio.core.biz.service.rmi.report;

import com.obnorio.core.biz.exception.ExceptionAtiss;

/**
 * Erreur survenue lors du traitement d'un rapport.
 */
public class ReportException extends ExceptionAtiss {

    /**
     * @param message description de l'erreur
     */
    public ReportException(final String message) {
        // Uses the same superclass constructor as the two-argument form, with a null cause.
        super(message, null);
    }

    /**
     * @param message description de l'erreur
     * @param cause cause de l'erreur
     */
    public ReportException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
