/*
 * Pin-pad command sending transaction type '6' in the shared layout.
 */
package com.obnorio.phacaisse.offizzy.commands;

public class OffizzyInitConnexionCommand extends OffizzyPinPadCommand {
	@Override
	protected char getTransactionType() {
		return '6';
	}
}
