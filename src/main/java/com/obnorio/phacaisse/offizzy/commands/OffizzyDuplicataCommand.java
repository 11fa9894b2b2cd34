/*
 * Pin-pad command whose transaction type depends on the duplicate kind given at construction: '3'
 * for CARDHOLDER and '4' for MERCHANT.
 */
package com.obnorio.phacaisse.offizzy.commands;

import com.obnorio.phacaisse.types.TypeDuplicate;

public class OffizzyDuplicataCommand extends OffizzyPinPadCommand {
	private TypeDuplicate typeDuplicate;

	public OffizzyDuplicataCommand(TypeDuplicate typeDuplicate) {
		this.typeDuplicate = typeDuplicate;
	}

	@Override
	protected char getTransactionType() {
		switch (typeDuplicate) {
			case CARDHOLDER:
				return '3';
			case MERCHANT:
				return '4';
		}

		// Reached for any other constant; a null typeDuplicate fails earlier, at the switch, with
		// NullPointerException.
		throw new RuntimeException("On a obtenu un type de duplicata inconnu !");
	}
}
