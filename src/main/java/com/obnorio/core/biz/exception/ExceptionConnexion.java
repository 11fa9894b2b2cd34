package com.obnorio.core.biz.exception;

import java.sql.SQLException;

/**
 * Classe d'exception pour la gestion des exceptions de connexion à la base.
 */
public class ExceptionConnexion extends ExceptionDataAccess {

	/**
	 * Constructeur pour une exception déclenchée à partir de l'exception SQL.
	 */
	public ExceptionConnexion(SQLException source) {
		super("Erreur de connexion à la base", source);
	}
	public ExceptionConnexion(SQLException source, String description) {
		// The description goes on a new line after the fixed text of the message.
		super("Erreur de connexion à la base\n" + description, source);
	}
}
