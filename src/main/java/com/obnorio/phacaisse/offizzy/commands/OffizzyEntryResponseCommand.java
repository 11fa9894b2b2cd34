/*
 * Builds the reply to a pin-pad entry request: the two-digit station number, then the ENTRY
 * message type string, then one response byte.
 */
package com.obnorio.phacaisse.offizzy.commands;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.types.SingleKeyEntryType;

public class OffizzyEntryResponseCommand extends AbstractOffizzyCommand {
	private SingleKeyEntryType response;

	@Override
	public byte[] formatContent() {
		byte[] poste = getNumeroLogiquePoste2digits().getBytes();
		byte[] typeCommand = AbstractPinPadMessage.MessageType.ENTRY.getValue().getBytes();
		int index = 0;

		// Sized exactly for the three parts, so "01" plus a type string of n bytes gives n+3
		// bytes.
		byte[] result = new byte[typeCommand.length + poste.length + 1];

		for (byte current : poste) {
			result[index] = current;
			index++;
		}

		for (byte current : typeCommand) {
			result[index] = current;
			index++;
		}

		// setResponse must be called before format(), otherwise this throws NullPointerException.
		result[index] = response.getValue();

		return result;
	}

	public void setResponse(SingleKeyEntryType response) {
		this.response = response;
	}
}
