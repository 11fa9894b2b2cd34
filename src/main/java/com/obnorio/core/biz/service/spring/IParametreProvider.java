package com.obnorio.core.biz.service.spring;

/**
 * Interface permettant de récupérer de manière transverse les paramètres du registre LGPI transposés en paramètres de la
 * configuration du contexte Spring.
 *
 */
public interface IParametreProvider {

    /**
     * Renvoie la valeur d'un paramètre issu du registre LGPI comme une chaîne de caractères.
     *
     * @param clef nom de la clef (paramètre) dont la valeur est recherchée.
     * @return La valeur du paramètre contenue dans le registre LGPI.
     */
    public String getParametre(String clef);

}
