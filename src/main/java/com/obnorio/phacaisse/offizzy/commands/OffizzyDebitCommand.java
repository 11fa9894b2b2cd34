/*
 * Pin-pad command sending transaction type '0' in the shared layout.
 */
package com.obnorio.phacaisse.offizzy.commands;

public class OffizzyDebitCommand extends OffizzyPinPadCommand {
	@Override
	protected char getTransactionType() {
		return '0';
	}
}
