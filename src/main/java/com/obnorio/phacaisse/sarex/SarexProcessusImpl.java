package com.obnorio.phacaisse.sarex;

import com.obnorio.phacaisse.IPhaCaisse;
import com.obnorio.phacaisse.InitParameter;
import com.obnorio.phacaisse.PinPadMsgListener;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.PhaCaisseError;
import com.obnorio.phacaisse.types.SingleKeyEntryType;
import com.obnorio.phacaisse.types.TypeAuthorisation;
import com.obnorio.phacaisse.types.TypeDuplicate;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Implementation du processus de communication avec le terminal Sarex.
 * 
 *
 */
@Service("IPhaCaisse.sarex")
@Lazy
public class SarexProcessusImpl implements IPhaCaisse {

	private static final String CONFIGURATION_INCORRECTE = "Configuration incorrecte";

	// Delai commun de timeout entre le timeout du Sarex + le temps de
	// retour de la reponse.
	private static final int DECALAGE_TIMEOUT = 5;
	private static final int DEFAULT_PORT = 9010;
	private transient int timeOut;
	private transient int serviceId;
	private transient String host;
	private transient int port = DEFAULT_PORT;
	private transient boolean inited = false;

	/**
	 * Envoie et reçois la reponse sur le port et en attendant le nombre de secondes spécifié.
	 *
	 * @param r
	 *            Valeur à envoyer sur le socket.
	 * @param timeOutSecondes
	 *            Le Timeout à appliquer.
	 * @return Reponse du socket sinon null si timeout.
	 * @throws IOException
	 *             incident io
	 */
	private String sendAndReceive(String r, int timeOutSecondes) throws IOException, PhaCaisseException {
		// Each call opens and closes its own connection, so no socket is held between requests.
		Socket clientPharma = null;
		try {
			clientPharma = new Socket(InetAddress.getByName(host), port);
		} catch (IOException ioe) {
			// Any connection failure, including an unresolvable host, is reported as NO_RESPOND
			// instead of an IOException.
			throw new PhaCaisseException(PhaCaisseError.NO_RESPOND, "Démon sarex non démarré.");
		}
		PrintStream out = null;
		try {
			out = new PrintStream(clientPharma.getOutputStream());
			out.println(r);
			// The wait adds DECALAGE_TIMEOUT to the terminal timeout so the daemon can report its
			// own timeout first; 60 s gives a 65 s deadline.
			long finAttente = System.currentTimeMillis() + ((timeOutSecondes + DECALAGE_TIMEOUT) * 1000);
			int tailleActuelle = 0;
			ByteArrayOutputStream recu = new ByteArrayOutputStream();
			do {
				// Si entree en boucle ici erreur ajouter clientPharma.connect().
				// Pour que le available soit nickel au lieu d'avoir à boucler.
				tailleActuelle = clientPharma.getInputStream().available();
				if (tailleActuelle != 0) {
					byte[] data = new byte[tailleActuelle];
					recu.write(data, 0, clientPharma.getInputStream().read(data));
				} else if (recu.size() > 0) {
					// A reply may come in several segments: it is whole once a poll finds nothing
					// more after it.
					return new String(recu.toByteArray());
				}
				// A null return means the deadline passed; encaisser turns it into SAREX_TIMEOUT.
				if (System.currentTimeMillis() > finAttente) {
					return null;
				}
				try {
					// Un petit sleep pour pas boucler sur le CPU.
					Thread.sleep(100);
				} catch (Exception e) {
				}
			} while (true);
		} finally {
			// Both streams are closed on every exit path, including the timeout return.
			if (out != null) {
				out.close();
			}
			clientPharma.close();
		}
	}

	/**
	 * Appel un service distant non natif.
	 * 
	 * @param idService
	 *            ID du service à appeler
	 * @param t
	 *            parametres a passer
	 * @param timeOutSecondes
	 *            Le timeout
	 * @return les sorties
	 * @throws IOException
	 *             incident io
	 * @throws PhaCaisseException
	 *             démon sarex injoignable
	 */
	public Map<String, String> appelService(int idService, Map<String, String> t, int timeOutSecondes)
			throws IOException, PhaCaisseException {
		// The request is a "[requete]" line, then serviceId, then one key=value line per
		// parameter. For service 3 and montant 1500 it holds "serviceId=3" and "montant=1500".
		// Parameter order follows the map's iteration order.
		StringBuffer buf = new StringBuffer();
		buf.append("[requete]\n");
		buf.append("serviceId=");
		buf.append(idService);
		buf.append("\n");
		// With a null map only the header and serviceId are sent.
		if (t != null) {
			for (Map.Entry<String, String> e : t.entrySet()) {
				buf.append(String.format("%s=%s\n", e.getKey(), e.getValue()));
			}
		}
		String reponse = sendAndReceive(buf.toString(), timeOutSecondes);
		if (reponse == null) {
			return null;
		}
		Map<String, String> valeurs = new HashMap<String, String>();
		BufferedReader in = new BufferedReader(new StringReader(reponse));
		String nouvelleLigne = null;
		do {
			nouvelleLigne = in.readLine();
			if (nouvelleLigne == null) {
				break;
			}
			// A "PB" line, in any case, rejects the whole reply even after valid lines.
			if (nouvelleLigne.equalsIgnoreCase("PB")) {
				throw new IOException("Erreur.");
			}
			if (nouvelleLigne.isEmpty() || nouvelleLigne.charAt(0) == '#') {
				// Une ligne vide ou commentaire.
				continue;
			}
			// Splitting on both '=' and space accepts "ret = 0", but drops any line whose value
			// has a space or '='.
			StringTokenizer tokenizer = new StringTokenizer(nouvelleLigne, "= ");
			if (tokenizer.countTokens() != 2) {
				continue;
			}
			// When a key repeats, the last value wins.
			valeurs.put(tokenizer.nextToken(), tokenizer.nextToken());
		} while (true);
		return valeurs;
	}

	@Override
	public InitStatus init(InitParameter init) throws PhaCaisseException {
		// The InitParameter form unpacks its fields and delegates to the positional init.
		return init(init.getNumPoste(), init.getAuthorisation(), init.getAmount(), init.getAcceptor(),
				init.getTimeoutToSet());
	}

	@Override
	public InitStatus init(int numPoste, TypeAuthorisation authorisation, int cumulEnCours, String acceptor,
			int timeOut) throws PhaCaisseException {

		// Only the host comes from configuration. The port is not set here and stays DEFAULT_PORT.
		host = System.getProperty("server");
		// numPoste is sent as serviceId on every request. authorisation, cumulEnCours and acceptor
		// are not used.
		serviceId = numPoste;
		this.timeOut = timeOut;
		if (host == null) {
			throw new PhaCaisseException(PhaCaisseError.NO_INITED, CONFIGURATION_INCORRECTE);
		}
		// encaisser and credit refuse to run until this flag is set.
		inited = true;
		return InitStatus.SUCCESS;
	}

	
	/**
	 * Return codes 0 to 3 succeed. 4, 5 and 7 are refusals, 6 is aborted by the terminal and 8 is
	 * impossible. 101 is the daemon's own timeout, and any other value becomes NO_RESPOND.
	 */
	private void analyseRetour(int retour) throws PhaCaisseException {
		if (retour == 101) {
			// no response.
			throw new PhaCaisseException(PhaCaisseError.SAREX_TIMEOUT, "");
		}
		switch (retour) {
		// de 0 à 3 : ok, sinon erreurs
		case 0:
		case 1:
		case 2:
		case 3:
			break;
		case 4:
			throw new PhaCaisseException(PhaCaisseError.REFUSED, "");
		case 5:
			throw new PhaCaisseException(PhaCaisseError.REFUSED, "");
		case 6:
			throw new PhaCaisseException(PhaCaisseError.ABORTED, "");
		case 7:
			throw new PhaCaisseException(PhaCaisseError.REFUSED, "");
		case 8:
			throw new PhaCaisseException(PhaCaisseError.IMPOSSIBLE, "");
		default:
			throw new PhaCaisseException(PhaCaisseError.NO_RESPOND, "Etat inconnu");
		}
	}

	@Override
	public String debit(int montant, String reference) throws PhaCaisseException {
		// Mode "1" selects a card debit. encaisserCheque uses "C".
		return encaisser(montant, reference, "1");
	}

	private String encaisser(int montant, String reference, String mode) throws PhaCaisseException {
		if (!inited) {
			throw new PhaCaisseException(PhaCaisseError.NO_INITED, "Non initialisé.");
		}
		Map<String, String> t = new HashMap<String, String>();
		t.put("montant", String.valueOf(montant));
		// The terminal gets the configured timeout, and the client waits DECALAGE_TIMEOUT seconds
		// longer.
		t.put("timeOutTransaction", String.valueOf(this.timeOut));
		t.put("mode", mode);
		try {
			t = appelService(serviceId, t, this.timeOut);
			if (t == null) {
				throw new PhaCaisseException(PhaCaisseError.SAREX_TIMEOUT, "");
			}
			// If "ret" is missing or not numeric, parseInt throws NumberFormatException, an unknown
			// state like any other value that analyseRetour does not know.
			int retour = Integer.parseInt(t.get("ret"));
			analyseRetour(retour);
			// Success carries no receipt text, only an empty string.
			return "";
		} catch (NumberFormatException nfe) {
			throw new PhaCaisseException(PhaCaisseError.NO_RESPOND, "Etat inconnu");
		} catch (IOException ioe) {
			// Socket failures and a "PB" reply both surface as IO_ERROR with the original message.
			throw new PhaCaisseException(PhaCaisseError.IO_ERROR, ioe.getMessage());
		}
	}

	@Override
	public String credit(int montant, String reference) throws PhaCaisseException {
		if (!inited) {
			throw new PhaCaisseException(PhaCaisseError.NO_INITED, "Non initialisé.");
		}
		return "";
	}

	@Override
	public void shutdown() {
		// Only the flag is cleared, because no connection stays open between calls.
		inited = false;
	}

	@Override
	public String encaisserCheque(int montant, String numeroCheque) throws PhaCaisseException {
		return encaisser(montant, numeroCheque, "C");
	}

	@Override
	public void initConnection(String portPhys) throws PhaCaisseException {

	}

	@Override
	public void teleDiagnostic(String portPhys) throws PhaCaisseException {

	}

	@Override
	public void sendEntryResponse(SingleKeyEntryType entryResponse, String reponse) throws PhaCaisseException {

	}

	@Override
	public void annulerDernierDebit(int montant, String reference) throws PhaCaisseException {

	}

	@Override
	public void setAuthorisation(TypeAuthorisation authorisation) {

	}

	@Override
	public TypeAuthorisation getAuthorisation() {
		// The value is fixed, and setAuthorisation has no effect.
		return TypeAuthorisation.NEVER;
	}

	@Override
	public void duplicate(TypeDuplicate typeDuplicate, String reference) throws PhaCaisseException {

	}

	@Override
	public void printConfiguration(String portPhys) throws PhaCaisseException {

	}

	@Override
	public void cancellation() throws PhaCaisseException {

	}

	@Override
	public List<PinPadMsgListener> getListeners() {
		return null;
	}

	@Override
	public void addListener(PinPadMsgListener listener) {
	}

	@Override
	public void removeListener(PinPadMsgListener listener) {
	}
}
