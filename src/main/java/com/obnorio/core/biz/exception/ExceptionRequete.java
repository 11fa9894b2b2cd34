package com.obnorio.core.biz.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

/**
 * Classe d'exception d'exécution d'une requête.
 */
public class ExceptionRequete extends ExceptionDataAccess {

	/**
	 * Constructeur pour une exception déclenchée à partir de l'exception SQL.
	 */
	public ExceptionRequete(SQLException source) {
		this(source, "requête non spécifiée");
	}
	public ExceptionRequete(SQLException source, String requete) {
		super("Erreur d'exécution de la requête: " + requete, source);
		addParametre(requete);
		// When an entity frame is found, it becomes parameter 1 after the query text.
		String ligne = getLigne(source);
		if (ligne != null) addParametre(ligne);
	}

	/**
	 * Recherche dans la pile d'appels la ligne de l'entité métier où l'exception a été déclenchée.
	 */
	private String getLigne(SQLException source) {
		String ligne = null;
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		source.printStackTrace(writer);
		String trace = stringWriter.toString();
		// Searches the SQL error's own stack for the first frame in the first package, then tries
		// the second package.
		int index1 = trace.indexOf("fr.atiss.soft.metier.entite");
		if (index1 < 0) index1 = trace.indexOf("be.atiss.soft.metier.entite");
		if (index1 > -1) {
			int index2 = trace.indexOf(')', index1);
			// Keeps the text from the package name up to the closing parenthesis, for example
			// "fr.atiss.soft.metier.entite.X.save(X.java:42)".
			if (index2 > -1) ligne = trace.substring(index1, index2 + 1);
		}
		return ligne;
	}
}
