/*
 * Drives a payment terminal through request and reply exchanges. Each operation builds an Offizzy
 * command stamped with the stored station number and sends its formatted text over the transport;
 * most then wait on the listening thread's reply queue. A null reply becomes TIMEOUT, and a reply
 * carrying an error is rethrown as PhaCaisseException. init must run first: it checks the licence,
 * stores the settings used by later commands, starts the listening thread and sets isInit from the
 * returned status, which envoyerMessage checks before every other send. shutdown stops the thread
 * and clears isInit, so sends are refused until the next successful init.
 */
package com.obnorio.phacaisse.offizzy;

import com.obnorio.phacaisse.ILicence;
import com.obnorio.phacaisse.IPhaCaisse;
import com.obnorio.phacaisse.InitParameter;
import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyCommand;
import com.obnorio.phacaisse.offizzy.commands.AbstractOffizzyReponseCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyCancelLastDebitCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyCancellationCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyConfigurationCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyCreditCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyDebitCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyDiagnosticCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyDuplicataCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyEntryResponseCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyInitCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyInitConnexionCommand;
import com.obnorio.phacaisse.offizzy.commands.OffizzyReponse;
import com.obnorio.phacaisse.offizzy.commands.OffizzyStatus;
import com.obnorio.phacaisse.offizzy.threadecoute.IThreadEcoute;
import com.obnorio.phacaisse.offizzy.transport.ITransport;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.PhaCaisseError;
import com.obnorio.phacaisse.types.SingleKeyEntryType;
import com.obnorio.phacaisse.types.TypeAuthorisation;
import com.obnorio.phacaisse.types.TypeDuplicate;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Deprecated
@Lazy
@Service("IPhaCaisse.payPharma")
public final class PhaCaisseImpl implements IPhaCaisse {
	
	/**
	 * Message used whenever a wait on the reply queue is interrupted, so every interruption
	 * surfaces as UNKNOWN_ERROR.
	 */
	private static final String ERREUR_INCONNUE = "Erreur inconnue.";
	private static final String PAR_L_OPERATEUR = " par l'opérateur ";
	private static final String DELAI_D_ATTENTE_DEPASSE = "Délai d'attente dépassé";
	private static final Logger log = LoggerFactory.getLogger(PhaCaisseImpl.class);
	
	@Autowired
	private IThreadEcoute threadEcoute;
	
	@Autowired
	private ILicence licence;
	
	@Autowired
	private ITransport transport;
	
	/**
	 * Stored by init and passed, together with each transaction amount, to
	 * TypeAuthorisation.getCodeAuthorization in debit and credit.
	 */
	private int amountAuthorisation;
	
	/**
	 * Set only by init, to true exactly when the status is SUCCESS; shutdown resets it. On a
	 * timeout or unexpected reply, init leaves it as it was.
	 */
	private boolean isInit;
	
	/**
	 * Reply wait in milliseconds for getLastMessage; 0 means wait with no limit.
	 */
	private int timeOut;
	
	/**
	 * Thread running threadEcoute. It is kept across inits and replaced only when absent or
	 * finished.
	 */
	private Thread thread;
	
	/**
	 * Logical station number copied onto every command built here.
	 */
	private int numPoste;
	
	/**
	 * Accepteur de cartes à crédit. Ce champ ne peut être nul ou vide.
	 */
	private String acceptor;
	
	/**
	 * When null, debit and credit send no authorization code; setAuthorisation can change it
	 * without a new init.
	 */
	private TypeAuthorisation authorisation;
	
//-------------------------------------------------------------------------------------------

	public PhaCaisseImpl() {
	}

	
	@Autowired
	public PhaCaisseImpl(ILicence licence, IThreadEcoute threadEcoute, ITransport transport) {
		this.licence = licence;
		this.threadEcoute = threadEcoute;
		this.transport = transport;
	}


	/**
	 * Unpacks the parameter object and delegates; getTimeoutToSet becomes timeOut, so a 0 there
	 * means unbounded reply waits.
	 */
	@Override
	public InitStatus init(InitParameter initCaisseParam) throws PhaCaisseException {
		return init(initCaisseParam.getNumPoste(), initCaisseParam.getAuthorisation(), initCaisseParam.getAmount(), initCaisseParam.getAcceptor(), initCaisseParam.getTimeoutToSet());
	}
	
//-------------------------------------------------------------------------------------------

	
	@Override
	public InitStatus init(int numPoste, TypeAuthorisation typeAuthorisation, final int amountAuthorisation, String acceptor, int timeout ) throws PhaCaisseException {
		log.info("Initialisation de la connexion avec le TPE.");
		log.info("poste : " + numPoste + " - montant : " + amountAuthorisation + " - timeout : " + timeout);
		
		// Checked before anything is stored, so a licence failure leaves the previous settings and
		// isInit untouched.
		if (!licence.isOk()) {
			throw new PhaCaisseException(PhaCaisseError.LICENCE_ERROR, null);
		}

		final OffizzyInitCommand command = new OffizzyInitCommand();
		// A null, empty or whitespace-only acceptor such as "   " is rejected here, also before
		// any field is overwritten.
		if (acceptor == null || acceptor.trim().isEmpty()) {
			throw new PhaCaisseException(PhaCaisseError.ACCEPTOR_PARAM_EMPTY, "Numéro compte commerçant vide.");
		}
		// These are stored before the exchange, so they stay in place even when the terminal later
		// times out or answers wrongly.
		this.numPoste = numPoste;
		this.authorisation = typeAuthorisation;
		this.amountAuthorisation = amountAuthorisation;
		this.acceptor = acceptor;
		this.timeOut = timeout;
		
		// The listener is started only when none is running, so a re-init, after a success or a
		// failure, reuses the running thread.
		if (thread == null || !thread.isAlive()) {
			threadEcoute.init();
			thread = new Thread(threadEcoute, "ThreadEcoute");
			thread.start();
		}
		
		// The init command carries only the station number; the acceptor and authorisation
		// settings are used later by the other commands.
		command.setNumeroLogiquePoste(this.numPoste);
		
		// connect is called before the try, so the finally block closes the socket only once
		// connect has returned normally.
		transport.connect();
			// Cleared before sending, as debit does, so a late reply to an earlier command is not
			// taken as this init's answer.
			threadEcoute.getReponseQueue().clear();
			// Sent directly rather than through envoyerMessage, because isInit is not yet true
			// during the first init.
			transport.sendMessage(command.format());
			
			try {
				// Only an OffizzyStatus is accepted. Its status is returned as is, but isInit
				// becomes true only for SUCCESS, so a non-success status disables later sends
				// without throwing.
				AbstractOffizzyReponseCommand reponse = getLastMessage();
				if (reponse != null) {
					if (reponse instanceof OffizzyStatus) {
						final InitStatus sta = ((OffizzyStatus)reponse).getStatus();
						isInit = (sta == InitStatus.SUCCESS);
						log.info("Initisalisation " + (isInit ? "réussie" : "échouée"));
						return sta;
					} else {
						log.error("La réponse n'est pas celle attendue.");
						throw new PhaCaisseException(PhaCaisseError.INCOHERENT_RESPOND, "La réponse n'est pas celle attendue.");
					}
				} else {
					// A null reply means poll expired; isInit keeps its previous value here and on
					// the incoherent-reply path.
					log.error(DELAI_D_ATTENTE_DEPASSE);
					throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
				}
			} catch (InterruptedException e) {
				log.error(ERREUR_INCONNUE, e);
				throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
			}  finally {
				transport.socketClose();
			}

	}
	

//-------------------------------------------------------------------------------------------

	@Override
	public void shutdown() {
		// interrupt followed by join blocks until the listening thread ends, which depends on how
		// threadEcoute reacts to the interrupt.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				// An interruption of the calling thread during join is only logged; isInit is
				// still cleared and threadEcoute.shutdown still runs.
				log.error(ERREUR_INCONNUE, e);
			}
		}
		isInit = false;
		threadEcoute.shutdown();
	}

//-------------------------------------------------------------------------------------------

	@Override
	public void addListener(PinPadMsgListener listener) {
		// Delegates to threadEcoute without checking initialisation, so listeners can be
		// registered before init.
		threadEcoute.addListener(listener);
	}

//-------------------------------------------------------------------------------------------

	@Override
	public void removeListener(PinPadMsgListener listener) {
		if (threadEcoute != null) {
			threadEcoute.removeListener(listener);
		}
	}

//-------------------------------------------------------------------------------------------

	@Override
	public List<PinPadMsgListener> getListeners() {
		// Returns null rather than an empty list when no threadEcoute is present.
		return  (threadEcoute != null) ? threadEcoute.getListeners() : null; 
	}
	
//-------------------------------------------------------------------------------------------

	@Override
	public String debit(int amount, String cahierId) throws PhaCaisseException {
		log.info("Demande de débit de " + amount + PAR_L_OPERATEUR + cahierId);
		
		final OffizzyDebitCommand command = new OffizzyDebitCommand();
		command.setNumeroLogiquePoste(numPoste);
		command.setAmount(amount);
		command.setAccr(acceptor);
		command.setCahierId(cahierId);
		
		// The code derives from this amount and the threshold stored by init; with no
		// authorisation set, the command carries none.
		if (authorisation != null) {
			command.setAuthorization(authorisation.getCodeAuthorization(amount, this.amountAuthorisation));
		}
		try {
			transport.connect();
			// Any reply left from an earlier exchange is dropped before sending, so the next reply
			// taken is read as the answer to this debit.
			threadEcoute.getReponseQueue().clear();
			
			// If init has not succeeded, this throws NO_INITED after connect, and the finally
			// block still closes the socket.
			envoyerMessage(command);
			
			try {
				AbstractOffizzyReponseCommand r = getLastMessage();
				if (r!= null) {
					// The reply is read as an OffizzyReponse; when its error is set, that error is
					// rethrown with an empty message.
					OffizzyReponse reponse = (OffizzyReponse)r;
					if (reponse.getError() != null) {
						log.error(reponse.getError().getDefaultMessage());
						throw new PhaCaisseException(reponse.getError(), "");
					} 
					log.info("Réponse (" + reponse.getNumeroTransaction() + ")");
					// On success the terminal's transaction number is the result.
					return reponse.getNumeroTransaction();
				} else {
					log.error(DELAI_D_ATTENTE_DEPASSE);
					throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
				}
			} catch (InterruptedException e) {
				log.error(ERREUR_INCONNUE, e);
				throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
			} 
			
		} finally {
			transport.socketClose();
		}
	}




//-------------------------------------------------------------------------------------------
	
	/**
	 * Attend la prochaine réponse du terminal : sans limite si aucun timeout, sinon null à expiration.
	 */
	private AbstractOffizzyReponseCommand getLastMessage() throws InterruptedException {
		// For example, with timeOut 30000 this waits up to 30 seconds and then returns null; with
		// 0 it blocks in take until a reply arrives or the thread is interrupted.
		log.info("Attente d'une réponse du MMR...");
		if (timeOut != 0) {
			return threadEcoute.getReponseQueue().poll(timeOut, TimeUnit.MILLISECONDS);
		} else {
			return threadEcoute.getReponseQueue().take();
		}
	}

//-------------------------------------------------------------------------------------------
	
	@Override
	public String credit(int amount, String cahierId) throws PhaCaisseException {
		// Same exchange as debit, including the queue clearing and authorization code, but an
		// error reply or timeout is thrown without being logged first.
		log.info("Demande de crédit de " + amount + PAR_L_OPERATEUR + cahierId);
		final OffizzyCreditCommand command = new OffizzyCreditCommand();
		command.setNumeroLogiquePoste(numPoste);
		command.setAmount(amount);
		command.setAccr(acceptor);
		command.setCahierId(cahierId);

		if (authorisation != null) {
			command.setAuthorization(authorisation.getCodeAuthorization(amount, this.amountAuthorisation));
		}
	
		try {
			transport.connect();
			
			threadEcoute.getReponseQueue().clear();
			
			envoyerMessage(command);
			
			try {
				AbstractOffizzyReponseCommand r = getLastMessage();
				if (r != null) {
					OffizzyReponse reponse = (OffizzyReponse)r;
					if (reponse.getError() != null) {
						throw new PhaCaisseException(reponse.getError(), "");
					} 
					return reponse.getNumeroTransaction();
				} else {
					throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
				}
			} catch (InterruptedException e) {
				log.error(ERREUR_INCONNUE, e);
				throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
			} 
		} finally {
			transport.socketClose();
		}
	}
	
//-------------------------------------------------------------------------------------------
	
	@Override
	public void cancellation() throws PhaCaisseException {
		// Sends only and returns: no connect, no reply wait and no socketClose, so any terminal
		// answer stays in the reply queue.
		log.info("Demande d'annulation.");
		OffizzyCancellationCommand command = new OffizzyCancellationCommand();
		command.setNumeroLogiquePoste(numPoste);
		envoyerMessage(command);
	}
	
	
//-------------------------------------------------------------------------------------------
	
	@Override
	public void duplicate(TypeDuplicate type, String cahierId) throws PhaCaisseException {
		// type must be non-null, since toString is called for the log before the command is built.
		log.info("Demande de duplication type " + type.toString() + PAR_L_OPERATEUR + cahierId);
		OffizzyDuplicataCommand command = new OffizzyDuplicataCommand(type);
		command.setNumeroLogiquePoste(numPoste);
		command.setAccr(acceptor);
		command.setCahierId(cahierId);
		
		// Unlike debit and credit, this exchange neither calls transport.connect nor clears the
		// reply queue, so the first reply already queued is taken as the answer.
		try {			
			envoyerMessage(command);
			try {
				AbstractOffizzyReponseCommand r = getLastMessage();
				if (r != null) {
					OffizzyReponse reponse = (OffizzyReponse)r;
					if (reponse.getError() != null) {
						throw new PhaCaisseException(reponse.getError(), "");
					} 
				} else {
					throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
				}
			} catch (InterruptedException e) {
				log.error(ERREUR_INCONNUE, e);
				throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
			}
			
		} finally {
			transport.socketClose();
		}
	}
	
//-------------------------------------------------------------------------------------------
	
	@Override
	public void printConfiguration(String cahierId) throws PhaCaisseException {
		// Same send, wait and close sequence as duplicate, without connect or queue clearing;
		// success returns nothing.
		log.info("Demande d'impression de la configuration par l'opérateur " + cahierId);
		OffizzyConfigurationCommand command = new OffizzyConfigurationCommand();
		command.setNumeroLogiquePoste(numPoste);
		command.setAccr(acceptor);
		command.setCahierId(cahierId);
		
		try {
			
			envoyerMessage(command);
			
			try {
				AbstractOffizzyReponseCommand r = getLastMessage();
				if (r != null) {
					OffizzyReponse reponse = (OffizzyReponse)r;
					if (reponse.getError() != null) {
						throw new PhaCaisseException(reponse.getError(), "");
					} 
				} else {
					throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
				}
			} catch (InterruptedException e) {
				log.error(ERREUR_INCONNUE, e);
				throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
			}
		} finally {
			transport.socketClose();
		}
	}
	
//-------------------------------------------------------------------------------------------
	
	@Override
	public void initConnection(String cahierId) throws PhaCaisseException {
		// Follows the duplicate pattern; only an error reply or an expired wait produces an
		// exception.
		log.info("Demande d'initialisation de la connexion par l'opérateur " + cahierId);
		OffizzyInitConnexionCommand command = new OffizzyInitConnexionCommand();
		command.setNumeroLogiquePoste(numPoste);
		command.setAccr(acceptor);
		command.setCahierId(cahierId);
		
		try {
			
			envoyerMessage(command);
			
			try {
				AbstractOffizzyReponseCommand r = getLastMessage();
				if (r != null) {
					OffizzyReponse reponse = (OffizzyReponse)r;
					if (reponse.getError() != null) {
						throw new PhaCaisseException(reponse.getError(), "");
					}
				} else {
					throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
				}
			} catch (InterruptedException e) {
				log.error(ERREUR_INCONNUE, e);
				throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
			}
		} finally {
			transport.socketClose();
		}
	}
	
//-------------------------------------------------------------------------------------------
	
	@Override
	public void teleDiagnostic(String cahierId) throws PhaCaisseException {
		// Same exchange shape as duplicate; the diagnostic outcome itself is not returned, only
		// failures are raised.
		log.info("Demande de télédiagnostique par l'opérateur " + cahierId);
		OffizzyDiagnosticCommand command = new OffizzyDiagnosticCommand();
		command.setNumeroLogiquePoste(numPoste);
		command.setAccr(acceptor);
		command.setCahierId(cahierId);
		
		try {
			
			envoyerMessage(command);
			
			try {
				AbstractOffizzyReponseCommand r = getLastMessage();
				if (r != null) {
					OffizzyReponse reponse = (OffizzyReponse)r;
					if (reponse.getError() != null) {
						throw new PhaCaisseException(reponse.getError(), "");
					} 
				} else {
					throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
				}
			} catch (InterruptedException e) {
				log.error(ERREUR_INCONNUE, e);
				throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
			}
			
		} finally {
			transport.socketClose();
		}
	}
	
//-------------------------------------------------------------------------------------------
	
	@Override
	public void annulerDernierDebit(int amount, String cahierId) throws PhaCaisseException {
		// amount appears only in the log; the command carries the station, acceptor and operator
		// but no amount.
		log.info("Demande d'annulation du dernier débit de " + amount + PAR_L_OPERATEUR + cahierId);
		OffizzyCancelLastDebitCommand command = new OffizzyCancelLastDebitCommand();
		command.setNumeroLogiquePoste(numPoste);
		command.setAccr(acceptor);
		command.setCahierId(cahierId);
		
		try {
			
			envoyerMessage(command);
			
			try {
				AbstractOffizzyReponseCommand r = getLastMessage();
				if (r != null) {
					OffizzyReponse reponse = (OffizzyReponse)r;
					// An error in the reply is rethrown; any other reply counts as success.
					if (reponse.getError() != null) {
						throw new PhaCaisseException(reponse.getError(), "");
					} 
				} else {
					throw new PhaCaisseException(PhaCaisseError.TIMEOUT, DELAI_D_ATTENTE_DEPASSE);
				}
			} catch (InterruptedException e) {
				log.error(ERREUR_INCONNUE, e);
				throw new PhaCaisseException(PhaCaisseError.UNKNOWN_ERROR, ERREUR_INCONNUE);
			}
			
		} finally {
			transport.socketClose();
		}
	}

//-------------------------------------------------------------------------------------------
	
	@Override
	public void sendEntryResponse(SingleKeyEntryType type, String cahierId) throws PhaCaisseException {
		// Like cancellation, this sends the chosen key response without connect, reply wait or
		// socket close.
		log.info(String.format("Envoi de la réponse %s par l'opérateur %s", type, cahierId));
		OffizzyEntryResponseCommand command = new OffizzyEntryResponseCommand();
		command.setNumeroLogiquePoste(numPoste);
		command.setResponse(type);
		envoyerMessage(command);
	}


	/**
	 * Envoie la commande au terminal, uniquement si l'initialisation a réussi.
	 */
	private void envoyerMessage(AbstractOffizzyCommand command) throws PhaCaisseException {
		// This is the only check on isInit; init bypasses it by sending directly, and every other
		// command goes through here.
		if (!isInit) {
			throw new PhaCaisseException(PhaCaisseError.NO_INITED, "PhaCaisse n'a pas été initialisé !");
		}
		transport.sendMessage(command.format());
	}
	
//-------------------------------------------------------------------------------------------

	/**
	 * @return the authorisation
	 */
	@Override
	public TypeAuthorisation getAuthorisation() {
		return authorisation;
	}

	/**
	 * @param authorisation the authorisation to set
	 */
	@Override
	public void setAuthorisation(TypeAuthorisation authorisation) {
		// Takes effect from the next debit or credit; null stops authorization codes from being
		// sent.
		this.authorisation = authorisation;
	}

//-----------------------------------------------------------------------------------------

	@Override
	public String encaisserCheque(int amount, String cahierId) throws PhaCaisseException {
		return null;
	}
	
}
