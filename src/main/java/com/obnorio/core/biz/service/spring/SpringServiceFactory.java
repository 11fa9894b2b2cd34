/*
 * Resolves the application's services, controllers, jobs and dialogs as beans of the injected
 * Spring context, by type or by bean name. Most lookups catch BeansException, pass it to
 * traiteBeansException and return null if that handler returns. The distant lookups first find the
 * single bean name for the requested type, then ask a connection manager to repoint that bean to
 * an IP address or environment number, and only then fetch it. Private and DAO lookups share
 * getService, which rethrows an ExceptionDataAccess buried in a bean instantiation failure instead
 * of handing it to the handler.
 */
package com.obnorio.core.biz.service.spring;

import com.obnorio.core.biz.exception.ExceptionDataAccess;
import com.obnorio.core.biz.exception.ExceptionManager;
import com.obnorio.core.biz.service.IController;
import com.obnorio.core.biz.service.IDialogResolver;
import com.obnorio.core.biz.service.IServiceApplication;
import com.obnorio.core.biz.service.IServiceDAO;
import com.obnorio.core.biz.service.IServiceDistant;
import com.obnorio.core.biz.service.IServiceDistantChRoot;
import com.obnorio.core.biz.service.IServiceDistantPoste;
import com.obnorio.core.biz.service.IServiceFactory;
import com.obnorio.core.biz.service.IServiceJob;
import com.obnorio.core.biz.service.IServiceMetier;
import com.obnorio.core.biz.service.IServicePrivate;
import com.obnorio.core.biz.service.IServicePublic;
import com.obnorio.core.biz.service.rmi.IServiceRmiManager;

import java.rmi.RemoteException;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanInstantiationException;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextException;
import org.springframework.stereotype.Component;

/**
 * Cette factory permet l'instantiation des services metiers
 *
 */
@Component("serviceFactory")
public class SpringServiceFactory implements IServiceFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpringServiceFactory.class);

    /**
     * Required injection: the factory bean cannot be created without an ApplicationContext, and
     * every lookup below reads this field.
     */
    @Autowired(required = true)
    private ApplicationContext context;

    /**
     * Gestionnaire de la connexion aux postes :<br>
     * si l'adresse IP du poste change en cours de route, alors il remet a jour la connexion du service
     */
    private PosteConnexionManager posteCnxManager;

    /**
     * Gestionnaire de la connexion aux environnements :<br>
     * si le numero d'environnement change en cours de route, alors il remet a jour la connexion du service
     */
    private ChRootConnexionManager chrootCnxManager;


    /**
     * Runs after field injection, so both managers receive the injected context; a constructor
     * would still see the field as null.
     */
    @PostConstruct
    protected void init()
    {
        posteCnxManager = new PosteConnexionManager(context);
        chrootCnxManager = new ChRootConnexionManager(context);
    }


    @Override
    public <T extends IServiceDistant> T getServiceDistant(Class<T> typeService)
    {
        try {

            // A type lookup with several matching beans throws NoUniqueBeanDefinitionException, a
            // subclass of NoSuchBeanDefinitionException, so it gets the same advice message as a
            // missing bean.
            return context.getBean(typeService);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }

    @Override
    public <T extends IServiceDistant> T getServiceDistant(Class<T> typeService, String nomService)
    {
        try {

            return context.getBean(nomService, typeService);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }

    @Override
    public <T extends IServiceDistantChRoot> T getServiceDistant(Class<T> typeService, int numeroEnvironnement) throws RemoteException
    {
        String nomService;

        try {
            // The name must identify one bean, so that the manager repoints the same singleton
            // that getBean returns; zero or several candidates yield null here.
            nomService = getSingletonName(typeService);
            // on change l'environnement en consequence
            chrootCnxManager.changeNumeroEnvironnement(numeroEnvironnement, nomService);

            // Fetched after the environment change, so the caller receives the bean already
            // switched to numeroEnvironnement.
            return context.getBean(nomService, typeService);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }

    @Override
    public IServiceRmiManager getServiceRmiManager(String servicename, Integer numeroEnvironnement) throws RemoteException
    {
        // je tente un changement en premier pour remettre a jour les connexions
        if (numeroEnvironnement != null) {
            // A null number skips the change and returns the bean with its current connection.
            chrootCnxManager.changeNumeroEnvironnement(numeroEnvironnement.intValue(), servicename);
        }

        // Unlike the typed lookups, no BeansException is caught here: a missing or mistyped bean
        // reaches the caller.
        return context.getBean(servicename, IServiceRmiManager.class);
    }

    @Override
    public <T extends IServiceDistantPoste> T getServiceDistantByIP(Class<T> typeService, String ip) throws RemoteException
    {
        String nomService;
        try {
            // l'objectif est de recuperer le nom du singleton instancie par Spring
            nomService = getSingletonName(typeService);
            // on change l'adresse IP en consequence
            posteCnxManager.changeIP(ip, nomService);
            // et retour
            return context.getBean(nomService, typeService);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }

    @Override
    public IServiceRmiManager getServiceRmiManager(String servicename) throws RemoteException
    {
        return context.getBean(servicename, IServiceRmiManager.class);
    }

    //
    // Controlleurs
    //

    @Override
    public <T extends IController> String[] findNomsController(Class<T> typeServiceInterface)
    {
        // Returns every bean name assignable to the interface, possibly an empty array, never
        // throwing for zero matches.
        return context.getBeanNamesForType(typeServiceInterface);
    }

    @Override
    public <T extends IController> T getController(Class<T> typeController)
    {
        try {

            return context.getBean(typeController);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }

    @Override
    public <T extends IController> T getController(Class<T> typeService, String nomService)
    {
        try {

            return context.getBean(nomService, typeService);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }

    //
    // ServiceApplication
    //

    @Override
    public <T extends IServiceApplication> T getServiceApplication(Class<T> typeService)
    {
        try {

            return context.getBean(typeService);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }

    @Override
    public <T extends IServiceApplication> T getServiceApplication(Class<T> typeService, String nomService)
    {
        try {

            return context.getBean(nomService, typeService);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }

    //
    // ServiceMetier
    //

    @Override
    public <T extends IServiceMetier> T getServiceMetier(Class<T> typeService)
    {
        try {

            return context.getBean(typeService);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }

    @Override
    public <T extends IServiceMetier> String[] findNomsServiceMetier(Class<T> typeServiceInterface)
    {
        return context.getBeanNamesForType(typeServiceInterface);
    }

    @Override
    public <T extends IServiceMetier> boolean isServiceMetierDisponible(Class<T> typeService)
    {
        // True as soon as one bean matches; with two implementations this is still true while
        // getServiceMetier(Class) would fail on the ambiguous type.
        return (findNomsServiceMetier(typeService).length > 0);
    }

    @Override
    public <T extends IServiceMetier> T getServiceMetier(Class<T> typeService, String nomService)
    {
        try {

            return context.getBean(nomService, typeService);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }

    //
    // ServicePublic
    //

    @Override
    public <T extends IServicePublic> T getServicePublic(Class<T> typeService)
    {
        try {

            return context.getBean(typeService);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }


    //
    // ServicePrivate
    //

    @Override
    public <T extends IServicePrivate> T getServicePrivate(Class<T> typeService) throws ExceptionDataAccess
    {
        return getService(typeService, null);
    }

    @Override
    public <T extends IServicePrivate> T getServicePrivate(Class<T> typeService, String nomService) throws ExceptionDataAccess
    {
        return getService(typeService, nomService);
    }

    //
    // ServiceDAO
    //

    @Override
    public <T extends IServiceDAO<?>> boolean isServiceDaoDisponible(Class<T> typeServicesDAO)
    {
        // Same counting rule as isServiceMetierDisponible: one or more candidates means available,
        // even if a type lookup would be ambiguous.
        return (context.getBeanNamesForType(typeServicesDAO).length > 0);
    }

    @Override
    public <T extends IServiceDAO<?>> T getServiceDAO(Class<T> typeService) throws ExceptionDataAccess
    {
        return getService(typeService, null);
    }

    @Override
    public <T extends IServiceDAO<?>> T getServiceDAO(Class<T> typeService, String nomService) throws ExceptionDataAccess
    {
        return getService(typeService, nomService);
    }

    //
    // TOOL
    //

    /**
     * Localisation d'un service Spring par son type, ou par son nom s'il est renseigne.<br>
     * Une ExceptionDataAccess survenue a l'instanciation du bean est remontee telle quelle.
     * 
     * @param typeService
     * @param nomService
     * @throws ExceptionDataAccess 
     */
    private <T extends ISpringService> T getService(Class<T> typeService, String nomService) throws ExceptionDataAccess
    {
        // Fails with an explicit ApplicationContextException rather than a NullPointerException on
        // the getBean call.
        if (context == null) {
            throw new ApplicationContextException(
                    "Le SpringServiceFactory n'a pas encore de contexte charg\u00c3\u00a9");
        }

        try {

            // A null name selects lookup by type, which the one-argument private and DAO methods
            // rely on.
            if (nomService == null) {

                return context.getBean(typeService);

            } else {

                return context.getBean(nomService, typeService);
            }
        }
        catch (BeansException e) {
            // Unwraps exactly two levels: for example a creation exception whose cause is a
            // BeanInstantiationException caused by ExceptionDataAccess. That checked exception is
            // rethrown unchanged; any other shape goes to the handler.
            Throwable cause = e.getCause();
            if (cause instanceof BeanInstantiationException) {
                Throwable causecause = ((BeanInstantiationException) cause).getCause();
                if (causecause instanceof ExceptionDataAccess) {
                    throw (ExceptionDataAccess) causecause;
                }
            }
            traiteBeansException(e);
            return null;
        }
    }

    /**
     * Localisation du nom du bean Spring s'il est unique parmi ceux qui implementent le type
     * 
     * @param typeService
     * @return Nom du bean singleton
     */
    private String getSingletonName(Class<?> typeService)
    {
        // Names of all beans assignable to the type, implementations and subtypes included.
        String[] beans = context.getBeanNamesForType(typeService);

        // Zero matches: logged and null returned, with no exception thrown from here.
        if (beans.length == 0) {
            LOGGER.error("Aucun Bean de type " + typeService.getCanonicalName()
                    + " ne semble d\u00c3\u00a9clar\u00c3\u00a9 dans le Contexte Spring");
            return null;
        }

        // Several matches, say two beans implementing the interface: logged with the count 2 and
        // null returned, since the manager could not know which singleton to repoint.
        if (beans.length > 1) {
            LOGGER.error("Plusieurs Beans (" + beans.length + ") de type " + typeService.getCanonicalName()
                    + " sont d\u00c3\u00a9clar\u00c3\u00a9s dans le Contexte Spring, alors qu'on s'attendait \u00c3\u00a0 obtenir un singleton");
            return null;
        }

        return beans[0];
    }

    private void traiteBeansException(BeansException e)
    {
        // Missing beans get an extra hint naming the requested type; every other BeansException is
        // passed on without a message.
        if (e instanceof NoSuchBeanDefinitionException) {

            NoSuchBeanDefinitionException noSuchBeanException = (NoSuchBeanDefinitionException) e;
            ExceptionManager.traite(noSuchBeanException, "Conseil : v\u00c3\u00a9rifiez que les packages scann\u00c3\u00a9s (d\u00c3\u00a9fini dans applicationContext.xml) contiennent une impl\u00c3\u00a9mentation de : "
                    + String.valueOf(noSuchBeanException.getBeanType()));

        } else {

            ExceptionManager.traite(e);
        }
    }

    //
    // JOB
    //

    @Override
    public <T extends IServiceJob> T getServiceJob(Class<T> typeService)
    {
        // No catch: a missing or ambiguous job bean throws the BeansException straight to the
        // caller.
        return context.getBean(typeService);
    }

    //
    // Dialog
    //

    @Override
    public <T extends IDialogResolver> T getDialog(Class<T> typeMarker)
    {
        // Same as getServiceJob: the type lookup is not wrapped, unlike the named getDialog below.
        return context.getBean(typeMarker);
    }

    @Override
    public <T extends IDialogResolver> T getDialog(Class<T> typeMarker, String nomBeanDialog)
    {
        try {

            return context.getBean(nomBeanDialog, typeMarker);

        } catch (BeansException e) {

            traiteBeansException(e);
            return null;
        }
    }
}
