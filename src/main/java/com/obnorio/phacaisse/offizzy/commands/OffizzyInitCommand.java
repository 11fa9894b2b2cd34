/*
 * Builds init frame content: the two-digit station number followed by 'I', e.g. station 3 gives
 * "03I".
 */
package com.obnorio.phacaisse.offizzy.commands;

public class OffizzyInitCommand extends AbstractOffizzyCommand {
	private static final char INIT_CODE = 'I';

	@Override
	public byte[] formatContent() {
		String result = getNumeroLogiquePoste2digits() + INIT_CODE;
		return result.getBytes();
	}
}
