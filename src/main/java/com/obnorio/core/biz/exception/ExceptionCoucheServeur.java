package com.obnorio.core.biz.exception;

/**
 * Interface d'identification d'une exception déclenchée sur la couche serveur.
 */
public interface ExceptionCoucheServeur {}
