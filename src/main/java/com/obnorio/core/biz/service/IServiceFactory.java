package com.obnorio.core.biz.service;

import com.obnorio.core.biz.exception.ExceptionDataAccess;
import com.obnorio.core.biz.service.rmi.IServiceRmiManager;

import java.rmi.RemoteException;

/**
 * Interface du service "Fabrique de Service". Ce service propose un mode de récupération d'un Service d'après son
 * nom ou son interface. Ce service est l'unique façon purement Java de récupérer un service, ses méthodes étant
 * construites à partir des données JAVA de chaque service et que ces données soient suffisantes pour identifier ce
 * service de manière exclusive.
 * <br>
 * La réception d'instance de service peut se faire de deux manière :
 * <ul>
 * <li> Soit pour des tous les services métiers (qui héritent de <code>IServiceMetier</code>) fournissant une
 * interface identifiable : ses propres méthodes sont dédiées à chaque interface client et cette récupération cible un
 * service informatique précis. Cette classe se charge de rendre accessible le service, que celui-ci soit local ou
 * public (RMI).
 * <li> Soit pour le seul service métier <code>IServiceApplication</code>. C'est l'unique service métier qui ne sera
 * jamais public (et qui ne le fut jamais), et de ce fait peut être récupéré d'une manière générique, donc sans besoin
 * d'identifier d'interfaces particulières par le même moyen que les adjectifs <i>public</i>, <i>privé</i> et
 * <i>métier</i>.
 * </ul>
 * Les paramètres passés soit à
 * {@link IServiceFactory#getServiceApplication(java.lang.Class, java.lang.String)} soit à
 * {@link IServiceFactory#getServiceMetier(java.lang.Class, java.lang.String)} correspondent à la définition de ce
 * qu'il y a à récupérer, unique pour chaque service métier. Les méthodes autrefois utilisées
 * {@code getServiceApplication (Class, CX context)} et {@code getServiceMetier (Class, CX context)} sont dépréciées.
 * <br>
 * 
 * 
 */

public interface IServiceFactory {

    /**
     * Création ou récupération si existant d'une instance du service métier spécifié. Cette méthode ne peut servir
     * pour instancier que des services métiers dérivés d'une autre interface : celles-ci sont dérivées pour respecter
     * le principe d'unicité demandé pour chaque service, en particulier des services distants.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @return instance du service métier spécifié par le type
     */
    <T extends IServiceMetier> T getServiceMetier(final Class<T> type);

    /**
     * Création ou récupération si existant d'une instance du service métier spécifié. Cette méthode ne peut servir
     * pour instancier que des services métiers dérivés d'une autre interface : celles-ci sont dérivées pour respecter
     * le principe d'unicité demandé pour chaque service, en particulier des services distants.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @return instance du service métier spécifié par le type et par l'URL spécifiée
     */
    <T extends IServiceMetier> T getServiceMetier(Class<T> type, String nomSpring);

    /**
     * Création ou récupération si existant d'une instance du service distant (<i>public</i>) spécifié. Cette méthode ne
     * peut servir
     * pour instancier que des services publics. Dans le cas où le service est dérivé, la recherche par type aboutit sur
     * une erreur : si une classe hérite de cette même interface, cette méthode doit être redéfinie dans cette sous
     * classe à l'identique. Cela permet de conserver la recherche par le type de l'interface.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @return instance du service distant (<i>public</i>) spécifié par le type et par l'URL spécifiée
     */
    <T extends IServicePublic> T getServicePublic(Class<T> type);

    /**
     * Création ou récupération si existant d'une instance du service privé spécifié. Cette méthode ne peut servir
     * pour instancier que des services privés.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @return instance du service métier spécifié par le type et par l'URL spécifiée
     * @throws ExceptionDataAccess si besoin est, la classe du service privé n'a pas pu être instanciée
     */
    <T extends IServicePrivate> T getServicePrivate(Class<T> type) throws ExceptionDataAccess;

    /**
     * Création ou récupération si existant d'une instance du service privé spécifié. Cette méthode ne peut servir
     * pour instancier que des services privés.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @return instance du service métier spécifié par le type et par l'URL spécifiée
     * @throws ExceptionDataAccess si besoin est, la classe du service privé n'a pas pu être instanciée
     */
    <T extends IServicePrivate> T getServicePrivate(Class<T> type, String nomSpring) throws ExceptionDataAccess;

    /**
     * Création ou récupération si existant d'une instance du service DAO spécifié. Les services fournis ne sont pas
     * accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @return instance du service métier spécifié par le type
     * @throws ExceptionDataAccess si besoin est, la classe du service DAO n'a pas pu être instanciée
     */
    <T extends IServiceDAO<?>> T getServiceDAO(Class<T> type) throws ExceptionDataAccess;

    /**
     * Création ou récupération si existant d'une instance du service DAO spécifié. Les services fournis ne sont pas
     * accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service DAO à instancier
     * @return instance du service DAO spécifié par le type
     * @throws ExceptionDataAccess si besoin est, la classe du service DAO n'a pas pu être instanciée
     */
    <T extends IServiceDAO<?>> T getServiceDAO(Class<T> type, String nomSpring) throws ExceptionDataAccess;

    /**
     * Création ou récupération si existant d'une instance du service Application spécifié. Cette méthode est la seule
     * à ne pas nécessiter de transmettre d'URL en paramètre.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @return instance du service Application spécifié par le type
     */
    <T extends IServiceApplication> T getServiceApplication(Class<T> type);

    /**
     * Création ou récupération si existant d'une instance du service Application spécifié. Cette méthode est la seule
     * à ne pas nécessiter de transmettre d'URL en paramètre.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service Application à instancier
     * @return instance du service Application spécifié par le type
     */
    <T extends IServiceApplication> T getServiceApplication(Class<T> type, String nomSpring);

    /**
     * Récupération du service Job spécifié. Ce service sert surtout à configuration de quartz. Les services fournis ne sont pas
     * accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier.
     * @return instance du service Job spécifié par le type
     * @see IServiceJob
     */
    <T extends IServiceJob> T getServiceJob(final Class<T> type);

    /**
     * Création ou récupération si existant d'une instance du controleur métier spécifié. Les services fournis ne sont pas
     * accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du controleur métier à instancier
     * @return instance du controleur spécifié par le type
     */
    <T extends IController> T getController(Class<T> type);

    /**
     * Création ou récupération si existant d'une instance du controleur métier spécifié. Les services fournis ne sont pas
     * accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du controleur métier à instancier
     * @return instance du controleur spécifié par le type
     */
    <T extends IController> T getController(Class<T> type, String nomSpring);

    /**
     * Noms des controleurs disponibles, utilisé en particulier pour le <i>debuggage</i>.
     * Utilise lui aussi le même mécanisme de classification des services que les méthodes {@code getXXX()}.
     * 
     * @param type classe du controleur métier à tester
     * @return le(s) nom(s) spring du(des) controleur(s)
     */
    <T extends IController> String[] findNomsController(Class<T> type);

    /**
     * Récupération du dialogue spécifié par son interface. Les services fournis ne sont pas accessibles pendant la
     * phase de mise à jour de l'application.
     * 
     * @param type interface (marqueur) du dialogue à récupérer
     * @return instance du dialogue spécifié par le type
     */
    <T extends IDialogResolver> T getDialog(Class<T> type);

    /**
     * Récupération du dialogue spécifié par son interface et par son nom Spring. Les services fournis ne sont pas
     * accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type interface (marqueur) du dialogue à récupérer
     * @param nomSpring nom Spring du dialogue
     * @return instance du dialogue spécifié par le type et par le nom
     */
    <T extends IDialogResolver> T getDialog(Class<T> type, String nomSpring);

    /**
     * Noms des services métiers disponibles, utilisé en particulier pour le <i>debuggage</i>.
     * Utilise lui aussi le même mécanisme de classification des services que les méthodes {@code getXXX()}.
     * 
     * @param type classe du service métier à tester
     * @return le(s) nom(s) spring du(des) service(s)
     */
    <T extends IServiceMetier> String[] findNomsServiceMetier(Class<T> type);

    /**
     * Recherche si un service métier est disponible, c'est-à-dire à condition qu'il soit accessible et que tel soit
     * le cas, de même pour l'ensemble du graphe des services dont il dépend. De ce fait, cette méthode permet de
     * connaître l'état d'un service.
     *
     * @param type classe du service métier à contrôler
     * @return <code>true</code> si le service métier est accessible
     */
    <T extends IServiceMetier> boolean isServiceMetierDisponible(Class<T> type);

    /**
     * Recherche si un service DAO est disponible, c'est-à-dire à condition qu'il soit accessible et que tel soit
     * le cas, de même pour l'ensemble du graphe des services dont il dépend. De ce fait, cette méthode permet de
     * connaître l'état d'un service.
     *
     * @param type classe du service DAO à contrôler
     * @return <code>true</code> si le service DAO est accessible
     */
    <T extends IServiceDAO<?>> boolean isServiceDaoDisponible(Class<T> type);

    /**
     * Création ou récupération si existant d'une instance du service distant (<i>public</i>) spécifié. Cette méthode ne
     * peut servir
     * pour instancier que des services publics. Dans le cas où le service est dérivé, la recherche par type aboutit sur
     * une erreur : si une classe hérite de cette même interface, cette méthode doit être redéfinie dans cette sous
     * classe à l'identique. Cela permet de conserver la recherche par le type de l'interface.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @return instance du service distant (<i>public</i>) spécifié par le type et par l'URL spécifiée
     */
    <T extends IServiceDistant> T getServiceDistant(Class<T> type);

    /**
     * Création ou récupération si existant d'une instance du service distant (<i>public</i>) spécifié. Cette méthode ne
     * peut servir
     * pour instancier que des services publics. Dans le cas où le service est dérivé, la recherche par type aboutit sur
     * une erreur : si une classe hérite de cette même interface, cette méthode doit être redéfinie dans cette sous
     * classe à l'identique. Cela permet de conserver la recherche par le type de l'interface.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @return instance du service distant (<i>public</i>) spécifié par le type et par l'URL spécifiée
     */
    <T extends IServiceDistant> T getServiceDistant(Class<T> type, String nomSpring);

    /**
     * Création ou récupération si existant d'une instance du service distant (<i>public</i>) spécifié. Cette méthode ne
     * peut servir pour instancier que des services publics. Dans le cas où le service est dérivé, la recherche par type aboutit sur
     * une erreur : si une classe hérite de cette même interface, cette méthode doit être redéfinie dans cette sous
     * classe à l'identique. Cela permet de conserver la recherche par le type de l'interface.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @return instance du service distant (<i>public</i>) spécifié par le type et par l'URL spécifiée
     * @throws RemoteException peut déclencher une exception de connexion RMI
     * @deprecated
     */
    @Deprecated
    <T extends IServiceDistantChRoot> T getServiceDistant(Class<T> type, int port) throws RemoteException;

    /**
     * Création ou récupération si existant d'une instance du service distant spécifié. Cette méthode ne peut servir
     * pour instancier que des services de "POSTE". Le paramètre d'adresse doit être l'adresse de la machine distante
     * exécutant le service : si le client a la même adresse que la machine cible, alors un serveur local est créé à la
     * volée et le service traité sera local, alors que si les adresses sont différentes, le sevice renvoyé est de
     * manière classique un serveur distant. Cette méthode ne peut servir
     * pour instancier que des services publics. Dans le cas où le service est dérivé, la recherche par type aboutit sur
     * une erreur : si une classe hérite de cette même interface, cette méthode doit être redéfinie dans cette sous
     * classe à l'identique. Cela permet de conserver la recherche par le type de l'interface.
     * Les services fournis ne sont pas accessibles pendant la phase de mise à jour de l'application.
     * 
     * @param type classe du service métier à instancier
     * @param adresse adresse de la machine distante exécutant le service
     * @return instance du service distant spécifié par le type et par l'adresse spécifiée
     * @throws RemoteException peut déclencher une exception de connexion RMI
     */
    <T extends IServiceDistantPoste> T getServiceDistantByIP(Class<T> type, String adresse) throws RemoteException;

    /**
     * Création ou récupération du service Service Manager à distance spécifié.
     * 
     * @param adresse adresse IP du service RMI de services à distance
     * @return instance du service Service Manager se trouvant à l'URL demandée
     * @throws RemoteException s'il y a une erreur de liaison sur le service
     * @see IServiceRmiManager
     */
    IServiceRmiManager getServiceRmiManager(final String adresse) throws RemoteException;

    /**
     * Création ou récupération du service Service Manager à distance spécifié.
     * 
     * @param adresse adresse IP du service RMI de services à distance
     * @return instance du service Service Manager se trouvant à l'URL demandée
     * @throws RemoteException s'il y a une erreur de liaison sur le service
     * @see IServiceRmiManager
     * @deprecated
     */
    @Deprecated
    IServiceRmiManager getServiceRmiManager(final String adresse, final Integer config) throws RemoteException;

}
