/*
 * Ticket message from the pin pad. Its text runs from byte 1 up to the first zero byte, and the
 * last byte selects the ticket type.
 */
package com.obnorio.phacaisse.offizzy.commands;

import com.obnorio.phacaisse.commands.AbstractPinPadMessage;
import com.obnorio.phacaisse.offizzy.types.OffizzyTicketType;

public class OffizzyTicket extends AbstractPinPadMessage {
	private OffizzyTicketType ticketType;

	public OffizzyTicket(byte[] content) {
		super(content, MessageType.TICKET);

		this.message = extractMessage(content);
		this.ticketType = extractTicketType(content);
	}

	public OffizzyTicketType getTicketType() {
		return ticketType;
	}

	private String extractMessage(byte[] content) {
		StringBuilder result = new StringBuilder();

		for (int i = 1; i < content.length; i++) {
			if (content[i] != 0x00) {
				result.append((char) content[i]);
			} else {
				break;
			}
		}

		return result.toString();
	}

	private OffizzyTicketType extractTicketType(byte[] content) {
		// With one byte or fewer the type is null. Otherwise the last byte is read whether or not
		// the text ended before it.
		if (content.length > 1) {
			return OffizzyTicketType.fromValue(content[content.length-1]);
		}

		return null;
	}
}
