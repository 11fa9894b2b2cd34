package com.obnorio.core.biz.exception;

/**
 * Classe générique pour la gestion des exceptions techniques.
 */
public class TechnicalException extends Exception {

	/**
	 * Constructeur sans paramètre.
	 */
	public TechnicalException() {
		this(null, null);
	}
	/**
	 * Constructeur pour une exception déclenchée à partir d'une autre exception.
	 */
	public TechnicalException(Throwable exception) {
		// Passing null explicitly leaves the message null instead of copying the cause's text.
		this(null, exception);
	}
	/**
	 * Constructeur pour une exception déclenchée avec un message explicatif.
	 */
	public TechnicalException(String message, Throwable cause) {
		super(message, cause);
	}
}
