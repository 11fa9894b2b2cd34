/*
 * Pin-pad command sending transaction type '1' in the shared layout.
 */
package com.obnorio.phacaisse.offizzy.commands;

public class OffizzyCreditCommand extends OffizzyPinPadCommand {
	@Override
	protected char getTransactionType() {
		return '1';
	}
}
