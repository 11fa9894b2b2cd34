/*
 * Status that an initialisation call returns, with SUCCESS as the first constant.
 */
package com.obnorio.phacaisse.types;

public enum InitStatus {
	SUCCESS, UNKNOWN_TERM;

}
