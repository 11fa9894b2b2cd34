package com.obnorio.core.biz.exception;

import com.obnorio.core.biz.service.spring.SpringLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Manager d'exceptions liées au framework objet
 */
public abstract class ExceptionManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionManager.class);

  /**
   * Traite une exception venant du framework Spring.
   */
  public static final void traite(final NoSuchBeanDefinitionException e, final String nomAppel) {
    LOGGER.error(nomAppel);
    // The cast selects the BeansException overload. Without it, this method would call itself
    // forever.
    traite((BeansException) e);
  }

  /**
   * Traite une exception venant du framework Spring.
   */
  public static final void traite(final BeansException e) {
    LOGGER.error("Erreur Spring, fichier applicationContext.xml utilisé : " + SpringLoader.getContextLocation());
    // Always rethrows, so callers still receive the exception after it is logged.
    throw e;
  }

}
