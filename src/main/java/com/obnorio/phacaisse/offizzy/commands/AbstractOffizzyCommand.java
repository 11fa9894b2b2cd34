package com.obnorio.phacaisse.offizzy.commands;

import java.text.NumberFormat;

/**
 * Each frame is STRX, then the content from formatContent, then ETX, then an LRC computed over the
 * content and ETX.
 */
public abstract class AbstractOffizzyCommand {
	/*
	Format d'une trame envoyée au terminal: <STRX>//LOG//DONNEES//<ETX>//LRC

	//		: concaténation
	LOG	: numéro logique du poste en caractères ASCII (2 octets)
	<STRX>: caractère de début (0x02 en hexadécimal)
	<ETX>	: caractère de fin (0x03 en hexadécimal)
	LRC	: XOR de tous les octets du contenu (LOG//DONNEES) et de <ETX>
	*/
	public static final byte STRX = 0x02;
	public static final byte ETX  = 0x03;

	private int numeroLogiquePoste;

	public byte[] format() {
		byte[] contentFormatted = formatContent();

		// Three extra bytes: STRX before the content, and ETX and LRC after it. Content "07C"
		// gives a 6-byte frame.
		byte[] frameFormatted = new byte[contentFormatted.length + 3];

		int index = 0;
		frameFormatted[index] = STRX;

		for (byte currentByte : contentFormatted) {
			index++;
			frameFormatted[index] = currentByte;
		}
		index++;
		frameFormatted[index] = ETX;

		index++;
		frameFormatted[index] = calculeLRC(contentFormatted);

		return frameFormatted;
	}

	public abstract byte[] formatContent();

	/**
	 * XORs every byte, then ETX. For "07C": 0x30^0x37^0x43 = 0x44, then ^0x03 = 0x47. An empty
	 * array gives 0.
	 */
	public static byte calculeLRC(byte[] bytes) {
		byte octetLRC = 0;

		if (bytes.length > 0) {
			octetLRC = bytes[0];

			for (int i = 1; i < bytes.length; i++) {
				octetLRC = (byte) (octetLRC ^ bytes[i]);
			}

			octetLRC = (byte) (octetLRC ^ ETX);
		}

		return octetLRC;
	}

	public void setNumeroLogiquePoste(int numeroLogiquePoste) {
		this.numeroLogiquePoste = numeroLogiquePoste;
	}

	public int getNumeroLogiquePoste() {
		return numeroLogiquePoste;
	}

	/**
	 * Uses the default locale's format with at least two digits, so 7 gives "07".
	 */
	public String getNumeroLogiquePoste2digits() {
		final NumberFormat nf = NumberFormat.getInstance();

		nf.setMinimumIntegerDigits(2);
		nf.setMaximumFractionDigits(0);

		return nf.format(numeroLogiquePoste);
	}


}
