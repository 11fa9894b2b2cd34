package com.obnorio.core.biz.exception;

/**
 * Interface d'identification d'une exception déclenchée sur la couche cliente.
 */
public interface ExceptionCoucheClient {}
