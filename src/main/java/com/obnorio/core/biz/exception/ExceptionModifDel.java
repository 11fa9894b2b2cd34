package com.obnorio.core.biz.exception;

/**
 * Classe d'exception déclenchée pour signaler une modification impossible d'une entité.
 */
public class ExceptionModifDel extends ExceptionAtiss implements ExceptionCoucheClient, ExceptionCoucheServeur {

    /**
     * Constructeur avec des paramètres descriptifs pour signaler une modification impossible d'une entité.
     *
     * @param paramDescr paramètres descriptifs ajoutés à l'exception
     */
    public ExceptionModifDel(String paramDescr) {
        super(paramDescr, null);
        // The description is both the message and parameter 0, so getParametre(0) returns it.
        addParametre(paramDescr);
    }
}
