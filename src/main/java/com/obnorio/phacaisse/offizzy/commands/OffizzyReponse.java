/*
 * Transaction response holding a field map and an error. The transaction number is built from the
 * map's ACCS, DCNB and TRNB values.
 */
package com.obnorio.phacaisse.offizzy.commands;

import com.obnorio.phacaisse.types.PhaCaisseError;

import java.util.Map;

public class OffizzyReponse extends AbstractOffizzyReponseCommand {
	private Map<String, String> numeroTransaction;
	private PhaCaisseError error;

	public OffizzyReponse(Map<String, String> numeroTransaction, PhaCaisseError error) {
		this.numeroTransaction = numeroTransaction;
		setError(error);
	}

	public String getNumeroTransaction() {
		// A missing key appears as "null" in the result, and a null map throws
		// NullPointerException.
		return String.format("%s%s%s", numeroTransaction.get("ACCS"), numeroTransaction.get("DCNB"), numeroTransaction.get("TRNB"));
	}

	public void setNumeroTransaction(Map<String, String> numeroTransaction) {
		this.numeroTransaction = numeroTransaction;
	}

	public void setError(PhaCaisseError error) {
		this.error = error;
	}

	public PhaCaisseError getError() {
		return error;
	}
}
