package com.obnorio.core.biz.exception;

import java.sql.SQLException;

/**
 * Classe d'exception pour la gestion des exceptions d'accès à la base.
 */
public class ExceptionDataAccess extends ExceptionAtiss implements ExceptionCoucheServeur {

	/** Code signalant une violation de contrainte d'unicité */
	public static final int ORA_CONTRAINTE_UNIQUE = 1;

	/**
	 * Constructeur sans paramètre pour une exception déclenchée sans précédent.
	 */
	public ExceptionDataAccess() {
		super();
	}
	/**
	 * Constructeur pour une exception déclenchée à partir d'une autre exception.
	 */
	public ExceptionDataAccess(Throwable source) {
		super(source);
	}
	/**
	 * Constructeur pour une exception déclenchée avec une description et une exception d'origine.
	 */
	public ExceptionDataAccess(String description, Throwable source) {
		super(description, source);
	}
	/**
	 * Constructeur pour une exception déclenchée avec une description.
	 */
	public ExceptionDataAccess(String description) {
		// There is no cause here, so getCodeErreur returns -1 and getSqlMessage returns "".
		super(description, null);
	}
	/**
	 * Retourne le code d'erreur de la SQLException d'origine, ou -1 si la cause n'en est pas une.
	 */
	public int getCodeErreur() {
		// Only the direct cause is checked. A SQLException nested any deeper gives -1.
		return (getCause() instanceof SQLException) ? ((SQLException) getCause()).getErrorCode() : -1;
	}


	/**
	 * Retourne le message lié à l'exception
	 * @return le message
	 */
	public String getSqlMessage() {
		// Returns "", not null, when the direct cause is not a SQLException.
		return (getCause() instanceof SQLException) ? ((SQLException) getCause()).getMessage() : "";
	}
}
