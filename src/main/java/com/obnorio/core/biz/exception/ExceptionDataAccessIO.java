package com.obnorio.core.biz.exception;

import java.io.IOException;

/**
 * Classe d'exception pour la gestion des exceptions d'accès disque.
 */
public class ExceptionDataAccessIO extends ExceptionDataAccess {

	/**
	 * Constructeur pour une exception déclenchée à partir de l'exception de E/S.
	 */
	public ExceptionDataAccessIO(IOException source) {
		// The message is null; the IOException is kept only as the cause.
		super(source);
	}
}
