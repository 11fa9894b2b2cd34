/*
 * Maps the two Offizzy ticket kinds to their one-byte codes and back again.
 */
package com.obnorio.phacaisse.offizzy.types;

/**
 * 
 * Type de ticket Offizzy.
 * 
 *
 */
public enum OffizzyTicketType {

	CONSUMER((byte) 0x01),

	MERCHENT((byte) 0x02);

	private byte value;

	private OffizzyTicketType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public static OffizzyTicketType fromValue(byte value) {
		for (OffizzyTicketType t : values()) {
			if (t.getValue() == value) {
				return t;
			}
		}

		// A byte that matches no constant yields null, so callers must check the result.
		return null;
	}

}
