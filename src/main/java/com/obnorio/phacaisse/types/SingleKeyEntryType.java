package com.obnorio.phacaisse.types;

public enum SingleKeyEntryType {

	/**
	 * Each key code is a distinct single bit: 8, 4, 2 and 1.
	 */
	NUM((byte) 0x08), COR((byte) 0x04), ANN((byte) 0x02), VAL((byte) 0x01);

	private byte value;

	private SingleKeyEntryType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

}
