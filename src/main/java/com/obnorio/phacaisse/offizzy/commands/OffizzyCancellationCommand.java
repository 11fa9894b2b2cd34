/*
 * Builds cancellation frame content: the two-digit station number followed by 'C', e.g. station 1
 * gives "01C".
 */
package com.obnorio.phacaisse.offizzy.commands;

public class OffizzyCancellationCommand extends AbstractOffizzyCommand {
	private static final char CANCELLATION_CODE = 'C';

	@Override
	public byte[] formatContent() {
		String result = getNumeroLogiquePoste2digits() + CANCELLATION_CODE;
		return result.getBytes();
	}
}
