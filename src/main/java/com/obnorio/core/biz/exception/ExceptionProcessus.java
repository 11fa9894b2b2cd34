package com.obnorio.core.biz.exception;

/**
 * Classe d'exceptions pour la gestion des exceptions au niveau des processus
 */
public class ExceptionProcessus extends ExceptionAtiss implements ExceptionCoucheServeur {

  /**
   * Constructeur sans paramètre pour une exception déclenchée sans précédent.
   */
  public ExceptionProcessus() {
    super();
  }

  /**
   * Constructeur pour une exception déclenchée avec une description et une exception d'origine.
   */
  public ExceptionProcessus(final String description, final Throwable cause) {
    super(description, cause);
  }

  /**
   * Constructeur pour une exception déclenchée avec une description.
   */
  public ExceptionProcessus(final String description) {
    super(description, null);
  }

  /**
   * Constructeur pour une exception déclenchée à partir d'une autre exception.
   */
  public ExceptionProcessus(final Throwable exception) {
    // The null message is explicit, so it is not taken from the cause's text.
    super(null, exception);
  }
}
