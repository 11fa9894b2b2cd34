/*
 * Pin-pad command whose frame carries transaction type character '2'.
 */
package com.obnorio.phacaisse.offizzy.commands;

public class OffizzyCancelLastDebitCommand extends OffizzyPinPadCommand {
	@Override
	protected char getTransactionType() {
		return '2';
	}
}
