package com.obnorio.phacaisse;

import com.obnorio.core.biz.service.IServiceMetier;
import com.obnorio.phacaisse.exception.PhaCaisseException;
import com.obnorio.phacaisse.types.InitStatus;
import com.obnorio.phacaisse.types.SingleKeyEntryType;
import com.obnorio.phacaisse.types.TypeAuthorisation;
import com.obnorio.phacaisse.types.TypeDuplicate;

import java.util.List;

/**
 * Payment terminal service. T is the value returned by debit and credit. Raw users such as
 * IPhaCaisseConcert see it as Object.
 */
public interface IPhaCaisse<T> extends IServiceMetier {

    /**
     * Ajoute le listener message du TPE à la liste
     *
     * @param listener
     */
    void addListener(PinPadMsgListener listener);

    /**
     * Annule le dernier paiement
     *
     * @param montant             Montant
     * @param referenceTransaction Référence de la transaction à annuler
     * @throws PhaCaisseException
     */
    void annulerDernierDebit(int montant, String referenceTransaction) throws PhaCaisseException;

    /**
     * Établir la communication avec la caisse
     */
    void initConnection(String portPhys) throws PhaCaisseException;

    /**
     * Takes the physical port name like teleDiagnostic and initConnection, not the port kept in
     * InitParameter.
     */
    void printConfiguration(String portPhys) throws PhaCaisseException;

    /**
     * Envoie la commande d'annulation
     * @throws PhaCaisseException
     */
    void cancellation() throws PhaCaisseException;

    /**
     * Effectue un crédit
     *
     * @param montant             Montant
     * @param referenceTransaction Si besoin, réference de la transaction
     * @return type de moyen de paiement utilisé
     * @throws PhaCaisseException
     */
    T credit(int montant, String referenceTransaction) throws PhaCaisseException;

    /**
     * Envoie la réponse à une saisie demandée par le TPE
     *
     * @param entryType Type de saisie
     * @param reponse   Réponse saisie
     * @throws PhaCaisseException
     */
    void sendEntryResponse(SingleKeyEntryType entryType, String reponse) throws PhaCaisseException;

    /**
     * Effectue un débit
     *
     * @param montant             Montant
     * @param referenceTransaction Si besoin, réference de la transaction
     * @return type de moyen de paiement utilisé
     * @throws PhaCaisseException
     */
    T debit(int montant, String referenceTransaction) throws PhaCaisseException;

    /**
     * Edite une duplication
     *
     * @param typeTicket           Type de duplication souhaité
     * @param referenceTransaction Si besoin, Réference de la transaction
     * @throws PhaCaisseException
     */
    void duplicate(TypeDuplicate typeTicket, String referenceTransaction) throws PhaCaisseException;

    /**
     * Encaisse un chèque
     *
     * @param montant      Montant
     * @param numeroCheque Numéro de chèque
     * @throws PhaCaisseException
     */
    String encaisserCheque(int montant, String numeroCheque) throws PhaCaisseException;

    /**
     * Renvoi le type d'autorisation selon son état courant
     *
     * @return
     */
    TypeAuthorisation getAuthorisation();

    /**
     * Retourne la liste des listener qui récupère les messages du TPE
     *
     * @return
     */
    List<PinPadMsgListener> getListeners();

    /**
     * Returns an InitStatus for ordinary outcomes and throws only on failure. The Concert
     * implementation ignores every argument and always returns SUCCESS.
     */
    InitStatus init(int numPoste, TypeAuthorisation autorisationType, int montant,
                    String numeroAcceptor, int timeoutToSet) throws PhaCaisseException;

    /**
     * Same initialisation with the values grouped in InitParameter, which also carries serial line
     * and reader IP settings.
     */
    InitStatus init(InitParameter initParameters) throws PhaCaisseException;

    /**
     * Teledignostic
     *
     * @throws PhaCaisseException
     */
    void teleDiagnostic(String portPhys) throws PhaCaisseException;

    /**
     * Supprime le listener du mesage TPE de la liste
     *
     * @param listener
     */
    void removeListener(PinPadMsgListener listener);

    /**
     * Change le type d'autorisation
     */
    void setAuthorisation(TypeAuthorisation autorisationType);

    /**
     * Declares no checked exception. The Concert implementation logs a socket close failure
     * instead of throwing it.
     */
    void shutdown();
}
