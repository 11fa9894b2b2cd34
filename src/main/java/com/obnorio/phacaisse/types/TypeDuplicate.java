package com.obnorio.phacaisse.types;

/**
 * Type de duplicate à printer.
 * 
 *
 */
public enum TypeDuplicate {
	
	/**
	 * Selects which ticket copy duplicate() reprints. The Sarex implementation ignores it.
	 */
	CARDHOLDER, MERCHANT;

}
