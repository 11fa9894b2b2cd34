/*
 * Shared content layout for pin-pad transaction commands, where subclasses supply only the
 * transaction type character. formatContent joins the station number, an eight-digit amount and a
 * fixed-order string built from the getters. Those getters fill in defaults or padding when
 * format() calls them, and the string getters write their padded value back to the field.
 */
package com.obnorio.phacaisse.offizzy.commands;

import java.text.NumberFormat;

public abstract class OffizzyPinPadCommand extends AbstractOffizzyCommand {
	public static final char AUTHORIZATION_NOT_REQUESTED = '0';
	public static final char AUTHORIZATION_REQUESTED = '1';

	public static final short DEVISE_EURO = 978;

	private int amount;
	private short devise; // Code numérique ISO 4217, 978 correspond à l'euro.
	private char authorization;
	private String accr;
	private String accs;
	private String cahierId;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDevise() {
		// An unset currency (0) is sent as 978.
		if (devise == 0) {
			return DEVISE_EURO;
		}
		return devise;
	}

	public void setDevise(short devise) {
		this.devise = devise;
	}

	public char getAuthorization() {
		// An unset char field is 0, so it is sent as '0'.
		if (authorization == 0) {
			return AUTHORIZATION_NOT_REQUESTED;
		}
		return authorization;
	}

	public void setAuthorization(char authorization) {
		this.authorization = authorization;
	}

	public void setAccr(String accr) {
		this.accr = accr;
	}

	public String getAccr() {
		if (accr == null) {
			accr = "";
		}

		// Right-pads with spaces to at least 15 characters; longer values pass unchanged.
		while (accr.length() < 15) {
			accr += " ";
		}

		return accr;
	}

	public void setAccs(String accs) {
		this.accs = accs;
	}

	public String getAccs() {
		if (accs == null) {
			accs = "";
		}

		while (accs.length() < 15) {
			accs += " ";
		}

		return accs;
	}

	public void setCahierId(String cahierId) {
		this.cahierId = cahierId;
	}

	public String getCahierId() {
		if (cahierId == null) {
			cahierId = "";
		}

		// Left-pads with zeros to at least 8 characters, e.g. "42" becomes "00000042".
		while (cahierId.length() < 8) {
			cahierId = "0" + cahierId;
		}

		return cahierId;
	}

	@Override
	public byte[] formatContent() {
		byte[] poste = getNumeroLogiquePoste2digits().getBytes();
		byte[] amount = formatAmount();
		// Wire order: "20", the type character, the currency digits (e.g. 978), ten spaces and
		// '0', the authorization flag, then ACCS, cahier id and ACCR.
		byte[] autres = (
			"20" +
			getTransactionType() +
			getDevise() +
			"          0" +
			getAuthorization() +
			getAccs() +
			getCahierId() +
			getAccr()
		).getBytes();

		byte[] result = new byte[amount.length + autres.length + poste.length];
		int index = 0;

		for (byte current : poste) {
			result[index] = current;
			index++;
		}

		for (byte current : amount) {
			result[index] = current;
			index++;
		}

		for (byte current : autres) {
			result[index] = current;
			index++;
		}

		return result;
	}

	/**
	 * Gives at least eight digits with no grouping or decimals, e.g. 1250 becomes "00001250".
	 */
	protected byte[] formatAmount() {
		final NumberFormat nf = NumberFormat.getInstance();

		nf.setMaximumFractionDigits(0);
		nf.setMinimumIntegerDigits(8);
		nf.setGroupingUsed(false);

		return nf.format(this.amount).getBytes();
	}

	protected abstract char getTransactionType();
}
