/*
 * Parses an entry request received from the pin pad. The constructor passes the raw bytes to the
 * base class, then init splits them into the prompt text, the accepted response type byte, a
 * two-digit length and a three-digit timeout.
 */
package com.obnorio.phacaisse.offizzy.commands;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;

import java.util.Arrays;

public class OffizzyPinPadMessageEntry extends AbstractPinPadMessage {
	private byte typeReponseAcceptee;
	private int longueurReponseAcceptee;
	private int timeoutReponse;

	public OffizzyPinPadMessageEntry(byte[] content) {
		super(content, MessageType.ENTRY);

		init();
	}

	private void init() {
		// The last six bytes are type (1), length (2) and timeout (3), and byte 0 is skipped. For
		// 20 bytes, the text is bytes 1-13, the type is byte 14, the length is bytes 15-16 and the
		// timeout is bytes 17-19.
		int messageEnd = content.length - 6;

		message = new String(Arrays.copyOfRange(content, 1, messageEnd));

		typeReponseAcceptee = content[messageEnd];
		// Non-digit characters here throw NumberFormatException.
		longueurReponseAcceptee = Integer.valueOf(new String(Arrays.copyOfRange(content, content.length - 5, content.length - 3)));
		timeoutReponse = Integer.valueOf(new String(Arrays.copyOfRange(content, content.length - 3, content.length)));
	}

	public byte getTypeReponseAcceptee() {
		return typeReponseAcceptee;
	}

	public void setTypeReponseAcceptee(byte typeReponseAcceptee) {
		this.typeReponseAcceptee = typeReponseAcceptee;
	}

	public int getLongueurReponseAcceptee() {
		return longueurReponseAcceptee;
	}

	public void setLongueurReponseAcceptee(int longueurReponseAcceptee) {
		this.longueurReponseAcceptee = longueurReponseAcceptee;
	}

	public int getTimeoutReponse() {
		return timeoutReponse;
	}

	public void setTimeoutReponse(int timeoutReponse) {
		this.timeoutReponse = timeoutReponse;
	}

}
