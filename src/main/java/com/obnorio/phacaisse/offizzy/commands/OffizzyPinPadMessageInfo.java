/*
 * Info message from the pin pad. Its text runs from byte 1 up to the first zero byte or the end of
 * the content, and byte 0 is skipped.
 */
package com.obnorio.phacaisse.offizzy.commands;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;

public class OffizzyPinPadMessageInfo extends AbstractPinPadMessage {
	public OffizzyPinPadMessageInfo(byte[] content) {
		super(content, MessageType.MESSAGE);

		this.message = extractMessage(content);
	}

	private String extractMessage(byte[] content) {
		StringBuilder result = new StringBuilder();

		for (int i = 1; i < content.length; i++) {
			if (content[i] != 0x00) {
				// Each byte is cast straight to a char, without a charset.
				result.append((char) content[i]);
			} else {
				break;
			}
		}

		return result.toString();
	}
}
