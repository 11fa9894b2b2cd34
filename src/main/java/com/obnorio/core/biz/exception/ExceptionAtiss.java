package com.obnorio.core.biz.exception;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Classe abstraite pour la gestion des exceptions Atiss.
 */
public abstract class ExceptionAtiss extends TechnicalException {

	/**
	 * One formatter is shared by all instances, so each use holds its lock. It puts the day first,
	 * then 24-hour time with seconds.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	/** Indique si l'exception a été consommée (et ne doit donc pas être logguée) */
	private boolean _consumed		= false;
	/** Indique si l'exception d'exécution a déjà été logguée */
	private boolean _logged			= false;
	/** Indique si l'exception d'exécution a déjà été montrée */
	private boolean _showed			= false;
	/** Date-heure de l'exception */
	private Date _dateExc 			= new Date();
	/** Commentaire associé au log d'une exception */
	private String _log				= "";
	/** Message associé à une exception pour l'utilisateur */
	private String _message			= "";
	/** Pile d'appels au moment de la génération d'une exception */
	private String _stack			= null;

	/** Liste des paramètres complétant la description d'une exception */
	private List<String> _parametres = new ArrayList<String>();

	/**
	  * Constructeur avec un message en paramètre et une cause précédente.
	  *
	  * @param message message de l'exception
	  * @param cause origine de l'exception
	  */
	public ExceptionAtiss(String message, Throwable cause) {
		super(message, cause);
		// Captures the stack where this exception object was built, not the stack of the cause.
		// The first line of the text is "java.lang.Throwable".
		StringWriter stringWriter = new StringWriter();
		new Throwable().printStackTrace(new PrintWriter(stringWriter));
		_stack = stringWriter.toString();
	}
	/**
	 * Constructeur sans paramètre pour une exception déclenchée sans précédent.
	 */
	public ExceptionAtiss() {
		// Chains to the two-argument constructor so the stack is captured whichever constructor is
		// used.
		this(null, null);
	}
	/**
	 * Constructeur pour une exception déclenchée à partir d'une autre exception.
	 */
	public ExceptionAtiss(Throwable exception) {
		// Passing null explicitly leaves the message null instead of copying the cause's text.
		this(null, exception);
	}
	/**
	 * Indique si l'exception a été consommée.
	 */
	public boolean isConsumed() { return _consumed; }
	/**
	 * Mémorise si l'exception a été consommée (une exception consommée n'est pas logguée et n'est pas remontée
	 * à l'interface utilisateur).
	 */
	public void setConsumed(boolean traitee) { _consumed = traitee; }
	/**
	 * Consommation de l'exception.
	 */
	public void consume() { setConsumed(true); }
	/**
	 * Indique si l'exception a été traitée (consommée).
	 */
	public boolean isTraitee() { return isConsumed(); }
	/**
	 * Mémorise si l'exception a été traitée (consommée)
	 */
	public void setTraitee(boolean traitee) { setConsumed(traitee); }
	/**
	 * Traitement de l'exception (consommation).
	 */
	public void setTraitee() { consume(); }


	/**
	 * Indique si l'exception a été logguée.
	 */
	public boolean isLogged() { return _logged; }

	/**
	 * Mémorise si l'exception a été logguée.
	 */
	public void setLogged(boolean logged) { _logged = logged; }

	/**
	 * Consigne le fait que l'exception a été logguée.
	 */
	public void setLogged() { setLogged(true); }

	/**
	 * Indique si l'exception a été montrée.
	 */
	public boolean isShowed() { return _showed; }

	/**
	 * Mémorise si l'exception a déjà été montrée.
	 */
	public void setShowed(boolean showed) { _showed = showed; }
	/**
	 * Consigne le fait que l'exception a été montrée.
	 */
	public void setShowed() { setShowed(true); }
	/**
	 * Ajoute un paramètre complémentaire à la description de l'exception.
	 */
	public void addParametre(String parametre) {
		_parametres.add(parametre);
	}

	public String getParametre(int rang) {
		try {
			// Any rank out of range, negative or past the end, returns "" instead of throwing.
			return _parametres.get(rang);
		}
		catch (Exception e) {
			return "";
		}
	}
	/**
	 * Retourne la liste des paramètres à partir d'un rang donné. Les paramètres sont entourés de crochets.
	 */
	public String getParametresFrom(int rang) {
		// Returns null, not "", when rank is at or past the end. For example, with parameters a
		// and b, rank 0 gives "[a]  [b]  " with two trailing spaces after each.
		if (rang >= _parametres.size())
			return null;
		else {
			StringBuilder result = new StringBuilder();
			for (int i = rang; i < _parametres.size(); i++) {
				result.append("[" + _parametres.get(i) + "]  ");
			}
			return result.toString();
		}
	}
	/**
	 * Indique si l'exception doit être logguée (true si elle ne l'a pas déjà été et si elle n'est
	 * pas consommée).
	 */
	public boolean requiresLog() { return (_log != null) && (!_logged) && (!_consumed); }
	/**
	 * Indique si l'exception doit générer un message utilisateur (true si elle ne l'a pas déjà été, si
	 * elle n'a pas déjà été traitée et si elle n'est pas consommée).
	 */
	public boolean requiresMsg() { return (_message != null) && (!_showed) && (!_consumed); }
	/**
	 * Transmet un commentaire associée au log de l'exception.
	 */
	public void setCommentaireLog(String value) { _log = value; }
	/**
	 * Transmet un message associé à l'exception (qui pourra être destiné à l'utilisateur).
	 */
	public void setMessageUtilisateur(String value) { _message = value; }
	/**
	 * Modifie la date associée à une exception (pour une exception relancée).
	 */
	public void setDateException(Date dateException) { _dateExc = dateException; }
	/**
	 * Modifie le tracé d'une exception (pour une exception relancée).
	 */
	public void setStack(String stack) { _stack = stack; }
	/**
	 * Retourne le commentaire associé au log de l'exception.
	 */
	public String getCommentaireLog() { return _log; }
	/**
	 * Retourne le message associé à l'exception destiné à l'utilisateur.
	 */
	public String getMessageUtilisateur() { return _message; }
	/**
	 * Retourne la date de l'exception.
	 */
	public Date getDateException() { return _dateExc; }
	/**
	 * Retourne la date de l'exception mise en forme.
	 */
	public String getPresentationDate() {
		try {
			// Any formatting failure returns "".
			synchronized (DATE_FORMAT) {
				return DATE_FORMAT.format(_dateExc);
			}
		}
		catch (Exception e) {
			return "";
		}
	}
	/**
	 * Retourne la date de l'exception mise en forme avec le formatteur tranmis en paramètre.
	 */
	public String getPresentationDate(DateFormat dateFormatter) {
		try {
			// A null formatter also returns "", because the NullPointerException is caught.
			return dateFormatter.format(_dateExc);
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Retourne la pile d'appels lors de la génération d'une exception.
	 */
	public String getStack() { return _stack; }
}
