package com.obnorio.phacaisse.concert.exception;

/**
 * Exception signalant qu'un tag a un mauvais format
 */
public class TagFormatException extends Exception {

	/**
	 * Carries no message or cause; raised when a built command fails its integrity check.
	 */
	public TagFormatException() {
		super();
	}


}
