/*
 * Acts as an IPhaCaisse for an external card reader that this program does not drive. Both init
 * methods report SUCCESS, and the authorisation is always NEVER. The payment, diagnostic and
 * connection operations do nothing: debit and credit return an empty string and encaisserCheque
 * returns null. Only the listener list holds state; listeners can be added and removed, but this
 * class never notifies them.
 */
package com.obnorio.phacaisse.nomanagedcb;

import com.obnorio.phacaisse.IPhaCaisse;
import com.obnorio.phacaisse.InitParameter;
import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.SingleKeyEntryType;
import com.obnorio.phacaisse.types.TypeAuthorisation;
import com.obnorio.phacaisse.types.TypeDuplicate;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Lecteur de carte à puce externalisée (lecteur CB). 
 */
@Lazy
@Service("IPhaCaisse.noManagedCB")
public class NoManagedCBReader implements IPhaCaisse  {

	
	/**
	 * getListeners hands out this same list, so callers see and can change its contents.
	 */
	private final transient List<PinPadMsgListener> listeners;
	
	/**
	 * Constructeur
	 */
  protected NoManagedCBReader() {
		listeners = new ArrayList<>(1);
	}

	@Override
	public InitStatus init(int numPoste, TypeAuthorisation authorisation, int amount, String acceptor, int timeOut) throws PhaCaisseException {
	  return InitStatus.SUCCESS;
	}

	
	
	 @Override
  public InitStatus init(InitParameter params) throws PhaCaisseException {
	   return InitStatus.SUCCESS;
  }

  @Override
	public void sendEntryResponse(SingleKeyEntryType entryType, String reponse) throws PhaCaisseException {
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void teleDiagnostic(String portPhys) throws PhaCaisseException {
	}

	@Override
	public void addListener(PinPadMsgListener pinPadMsgListener) {
		// Duplicates are not checked, so a listener added twice is stored twice.
		listeners.add(pinPadMsgListener);
	}

	@Override
	public void removeListener(PinPadMsgListener pinPadMsgListener) {
		// Only the first equal entry is removed; a listener that is not present leaves the list
		// unchanged.
		listeners.remove(pinPadMsgListener);
	}

	@Override
	public List<PinPadMsgListener> getListeners() {
		return listeners;
	}

	@Override
	public void initConnection(String portPhys) throws PhaCaisseException {
	}

	@Override
	public String debit(int amount, String reference) throws PhaCaisseException {
		return "";
	}

	@Override
	public String credit(int amount, String reference) throws PhaCaisseException {
		return "";
	}

	@Override
	public void annulerDernierDebit(int amount, String reference) throws PhaCaisseException {
	}

	@Override
	public void printConfiguration(String portPhys) throws PhaCaisseException {
	}

	@Override
	public TypeAuthorisation getAuthorisation() {
		return TypeAuthorisation.NEVER;
	}

	@Override
	public void setAuthorisation(TypeAuthorisation authorisation) {
	}

	@Override
	public String encaisserCheque(int amount, String reference) throws PhaCaisseException {
		return null;
	}

	@Override
	public void duplicate(TypeDuplicate type, String reference) throws PhaCaisseException {
	}

	@Override
	public void cancellation() throws PhaCaisseException {
	}

}
