/*
 * Declares the payment-terminal operations offered by PhaCaisseImpl (init, debit, credit,
 * cancellations, duplicates, configuration printing, connection setup, diagnostics and key-entry
 * replies), but every operation except addListener takes an extra list of BufferedInputStream. No
 * implementation appears here, so how that list is read is up to each implementer.
 */
package com.obnorio.phacaisse.offizzy;

import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.SingleKeyEntryType;
import com.obnorio.phacaisse.types.TypeAuthorisation;
import com.obnorio.phacaisse.types.TypeDuplicate;

import java.io.BufferedInputStream;
import java.util.List;

public interface IPhaCaisseOffizyMobile {

	/**
	 * Takes the same station number, authorisation type and threshold, acceptor and timeout as
	 * PhaCaisseImpl's five-argument init, plus the input list, and returns the terminal's
	 * initialisation status.
	 */
	InitStatus init(int poste, TypeAuthorisation typeAuthorisation, int amountAuthorisation, String acceptor, int timeOut, List<BufferedInputStream> input) throws PhaCaisseException;
	
	void addListener(PinPadMsgListener listener);
	
	void annulerDernierDebit(int amount, String cahierId, List<BufferedInputStream> input) throws PhaCaisseException;

	void cancellation(List<BufferedInputStream> input) throws PhaCaisseException;

	String credit(int amount, String cahierId, List<BufferedInputStream> input) throws PhaCaisseException;
	
	String debit(int amount, String cahierId, List<BufferedInputStream> input) throws PhaCaisseException;

	void duplicate(TypeDuplicate type, String cahierId, List<BufferedInputStream> input) throws PhaCaisseException;

	void initConnection(String cahierId, List<BufferedInputStream> input) throws PhaCaisseException;

	void printConfiguration(String cahierId, List<BufferedInputStream> input) throws PhaCaisseException;

	void sendEntryResponse(SingleKeyEntryType type, String cahierId, List<BufferedInputStream> input) throws PhaCaisseException;

	void teleDiagnostic(String cahierId, List<BufferedInputStream> input) throws PhaCaisseException;

}
