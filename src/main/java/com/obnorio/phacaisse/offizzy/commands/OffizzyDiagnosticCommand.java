/*
 * Pin-pad command sending transaction type '7' in the shared layout.
 */
package com.obnorio.phacaisse.offizzy.commands;

public class OffizzyDiagnosticCommand extends OffizzyPinPadCommand {
	@Override
	protected char getTransactionType() {
		return '7';
	}
}
