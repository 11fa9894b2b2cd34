package com.obnorio.phacaisse;

import com.obnorio.phacaisse.types.TypeAuthorisation;

/**
 * Cette classe regroupe les parametres d'initialisation du lecteur de CB
 */
public class InitParameter {

    /**
     * Plain mutable holder with no validation: unset ints stay 0 and unset references stay null,
     * so consumers must check them.
     */
    private int                 numPoste; // numero de poste
    private TypeAuthorisation   authorisation; // Type d'autorisation à appliquer au lecteur
    private int                 amount; // montant
    private String              acceptor; // accepteur
    private int                 timeoutToSet; // timeout à appliquer
    private String              portPhys; //Port physique utilisé pour la liaison avec le lecteur
    /**
     * Serial line settings are raw ints stored as given. No mapping or range check is done here.
     */
    private int                 speed; // Vitesse de transmission de la liaison série
    private int                 nbBits; // Nb de bits de données
    private int                 nbStop; // Nb de bit stop
    private int                 parity; // Type de parité
    private int                 flowControl; // Type de contrôle de flux
    private String              ipLecteur; // IP du lecteur de carte

    /**
     * Setters accept any value, including null or negative, and never reject input.
     */
    public void setAcceptor(String acceptor) {
        this.acceptor = acceptor;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAuthorisation(TypeAuthorisation authorisation) {
        this.authorisation = authorisation;
    }

    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    public void setIpLecteur(String ipLecteur) {
        this.ipLecteur = ipLecteur;
    }

    public void setNbBits(int nbBits) {
        this.nbBits = nbBits;
    }

    public void setNbStop(int nbStop) {
        this.nbStop = nbStop;
    }

    public void setNumPoste(int numPoste) {
        this.numPoste = numPoste;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public void setPortPhys(String portPhys) {
        this.portPhys = portPhys;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTimeoutToSet(int timeoutToSet) {
        this.timeoutToSet = timeoutToSet;
    }

    public int getNumPoste() {
        return numPoste;
    }

    public TypeAuthorisation getAuthorisation() {
        return authorisation;
    }

    public int getAmount() {
        return amount;
    }

    public String getAcceptor() {
        return acceptor;
    }

    public int getTimeoutToSet() {
        return timeoutToSet;
    }

    public String getPortPhys() {
        return portPhys;
    }

    public int getSpeed() {
        return speed;
    }

    public int getNbBits() {
        return nbBits;
    }

    public int getNbStop() {
        return nbStop;
    }

    public int getParity() {
        return parity;
    }

    public int getFlowControl() {
        return flowControl;
    }

    public String getIpLecteur() {
        return ipLecteur;
    }
}
