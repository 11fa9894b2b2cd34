/*
 * Pin-pad command sending transaction type '5' in the shared layout.
 */
package com.obnorio.phacaisse.offizzy.commands;

public class OffizzyConfigurationCommand extends OffizzyPinPadCommand {
	@Override
	protected char getTransactionType() {
		return '5';
	}
}
