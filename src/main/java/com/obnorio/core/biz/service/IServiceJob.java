package com.obnorio.core.biz.service;

import com.obnorio.core.biz.service.spring.ISpringService;

/**
 * Interface pour les classes fournitures les informations nécessaires à l'initialisation d'un Job Quartz. 
 * Permet de gérer de manière automatique l'exécution des Jobs directement demandés par d'autre classes. S'il n'y 
 * pas de service de ce type présent dans le Contexte, seuls les Jobs enregistrés par les moyen classiques seront 
 * exécutés.
 *
 */
public interface IServiceJob extends ISpringService {

    /**
     * Exécute le job avec les paramètres fournis.
     */
    void execute(Object... param);
}
