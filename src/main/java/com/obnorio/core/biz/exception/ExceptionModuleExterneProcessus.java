package com.obnorio.core.biz.exception;

/**
 * Classe d'exceptions pour la gestion des exceptions au niveau de modules externes.
 */
public class ExceptionModuleExterneProcessus extends ExceptionProcessus {

    /**
     * Constructeur sans paramètre pour une exception déclenchée sans précédent
     */
    public ExceptionModuleExterneProcessus() {
        super();
    }

    /**
     * Constructeur pour une exception déclenchée à partir d'un message
     *
     * @param pMessageErreur Message d'erreur lié à l'exception
     */
    public ExceptionModuleExterneProcessus(String pMessageErreur) {
        super(pMessageErreur);
        // The same text becomes both the exception message and the user message.
        setMessageUtilisateur(pMessageErreur);
    }

    /**
     * Constructeur pour une exception déclenchée avec un message explicatif.
     */
    public ExceptionModuleExterneProcessus(String pMessageErreur, Exception pExceptionEmise) {
        // The cause must not be null, because its message is read here. For example, "Echec" with
        // cause "timeout" gives the message "Echec - timeout", while the user message stays
        // "Echec".
        super(pMessageErreur + " - " + pExceptionEmise.getMessage(), pExceptionEmise);
        setMessageUtilisateur(pMessageErreur);
    }

}
