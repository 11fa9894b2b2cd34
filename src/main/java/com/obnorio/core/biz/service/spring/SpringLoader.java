package com.obnorio.core.biz.service.spring;

import com.obnorio.core.biz.exception.ExceptionDataAccess;
import com.obnorio.core.biz.service.IController;
import com.obnorio.core.biz.service.IDialogResolver;
import com.obnorio.core.biz.service.INavigationFactory;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Cette factory permet de charger et d'acceder a une instance de context Spring.
 * 
 * Le context Spring est instancie dans une classe definit par le label de la proprite Java 'spring.context.location'
 * 
 * Pour le configurer, il suffit d'ecrire :
 *      System.setProperty("spring.context.location", "package.ClasseContext")
 */
public final class SpringLoader
{
    /**
     * Not a class name: getContext(String) cannot load it with Class.forName. So when neither the
     * system property nor a specific location is set, loading logs a message and leaves the
     * context null.
     */
    private static final String DEFAULT_SPRING_CONTEXT_LOCATION = "classpath:com/obnorio/core/biz/service/spring/applicationContext.batch.xml";

    private static final String SPRING_CONTEXT_LOCATION = "spring.context.location";

    private static final Logger LOGGER = LoggerFactory.getLogger(SpringLoader.class);

    /** Instance du contexte charge. */
    private static volatile ConfigurableApplicationContext context;

    /**
     * Active profiles, read only when the context is first built. Null or an empty array keeps
     * Spring's default profiles. The array is kept exactly as it was passed.
     */
    private static String[] profiles;

    /**
     * Emplacement specifique du context. S'il est different de null, alors il prend le pas sur l'emplacement standard
     * du context ({@link SpringLoader#DEFAULT_SPRING_CONTEXT_LOCATION})
     * Il prend le pas sur l'emplacement standard du context mais pas sur celui defini par l'environnement.
     */
    private static String specificSpringContextLocation = null;

    /** Constructeur prive car aucune instance ! */
    private SpringLoader()
    {
    }

    /**
     * Renvoie le contexte, en le chargeant s'il ne l'est pas encore.
     * 
     * @return le context
     */
    public static ConfigurableApplicationContext getContext()
    {
        // This first check takes no lock. The synchronized overload checks again, so concurrent
        // first calls build only one context. Any exception is logged and not rethrown, so callers
        // get whatever the field holds, which is null if the class could not be found or its
        // refresh failed.
        if (context == null) {
            try {
                // The location is resolved at each load attempt, so the system property or the
                // specific location must be set before the first call.
                String className = getContextLocation();
                LOGGER.info("Chargement du contexte '" + className + "'...");
                context = getContext(className);
                LOGGER.info("Contexte Chargé");
            } catch (Exception e) {
                LOGGER.error("Erreur pendant le chargement du contexte", e);
            }
        }
        return context;
    }

    /**
     * Charge un contexte et renvoie un objet ConfigurableApplicationContext associe
     * 
     * @param className
     *            Nom de la classe du contexte a charger
     * @return contexte applicatif
     */
    private static synchronized ConfigurableApplicationContext getContext(String className)
    {
        try {
            // Resolved before anything is created, so a name that is not a loadable class leaves
            // the context untouched.
            Class<?> springClasse = Class.forName(className);
            // Checked again under the lock, because another thread may have built the context
            // while this one waited.
            if (context == null) {
                final AnnotationConfigApplicationContext annotationConfigSpringContext = new AnnotationConfigApplicationContext(
                        new CachingByTypeBeanFactory());
                // Profiles must be set before register and refresh, because they decide which
                // profile-specific beans get created.
                if (profiles != null && profiles.length > 0) {
                    annotationConfigSpringContext.getEnvironment().setActiveProfiles(profiles);
                }
                annotationConfigSpringContext.register(springClasse);
                annotationConfigSpringContext.refresh();
                // Published only once refreshed: no other thread sees it half built, and a refresh
                // that throws leaves the field null, so the next call tries again.
                context = annotationConfigSpringContext;
            }
        }
        catch (ClassNotFoundException ignorable) {
            LOGGER.info("Le contexte ne semble pas etre une classe. Il ne faut plus utiliser les configurations sous xml.");
        }

        return context;
    }

    public static void setProfile(String... profiles)
    {
        // Takes effect only if called before the first load. Calling it later changes nothing in a
        // context that is already loaded.
        SpringLoader.profiles = profiles;
    }

    /**
     * Définit la nom du contexte à utiliser. Attention, cette méthode ne peut être appelée qu'avant le chargement du
     * contexte. Autrement, une erreur est déclenchée.
     * 
     * @param specificSpringContext
     */
    public static void setSpecificSpringContextLocation(String specificSpringContext)
    {
        // Si le contexte est déjà chargé, le déclarer est inutile, il vaut mieux arrêter le processus
        if (context != null) {
            throw new ApplicationContextException(
                    "Le contexte est déjà chargé : il est interdit de le changer ensuite");
        }

        // Only one specific location may be set, even if the same value is passed again. Passing
        // null leaves it unset, so a later call is still allowed.
        if (specificSpringContextLocation != null) {
            throw new ApplicationContextException("Un contexte spécifique a déjà été renseigné");
        }

        specificSpringContextLocation = specificSpringContext;
    }

    /**
     * Définit la classe à utiliser pour le contexte.
     * 
     * @param springContext
     *            Classe du contexte
     * @see #setSpecificSpringContextLocation(String) Méthode terminale
     */
    public static void setSpecificSpringContextLocation(Class<?> springContext)
    {
        // Goes through the String overload, so the same rules apply: one call only, and only
        // before loading.
        setSpecificSpringContextLocation(springContext.getName());
    }

    /**
     * Défini un contexte Spring pour le {@link SpringLoader}. Attention, si un contexte est définit, alors il doit
     * être finalisé (typiquement : appel à la méthode {@link ConfigurableApplicationContext#refresh()}.
     * 
     * Il est fortement conseillé d'utiliser {@link #setSpecificSpringContextLocation(String)}.
     * 
     * @param springContext
     *            contexte Spring à charger (peut être null)
     */
    public static void setContext(ConfigurableApplicationContext springContext)
    {
        // Skips both checks of setSpecificSpringContextLocation and does not close the previous
        // context. Passing null makes the next getContext() load a new one from
        // getContextLocation().
        context = springContext;
    }

    /**
     * Renvoie l'emplacement du contexte, par ordre de priorité décroissant :
     * <ul>
     * <li>Spring context location specify from JVM system property
     * ("{@link #SPRING_CONTEXT_LOCATION spring.context.location}")
     * <li>Spring context location specify with {@link #setSpecificSpringContextLocation(String)}
     * <li>Spring default context location ({@link #DEFAULT_SPRING_CONTEXT_LOCATION})
     * </ul>
     * 
     * @return l'emplacement (= la classe utilisee)
     */
    public static String getContextLocation()
    {
        // Priority example: property "a.B" with specific location "c.D" gives "a.B" and logs a
        // warning that "c.D" is ignored. With neither set, the default location is returned.
        String springContext = System.getProperty(SPRING_CONTEXT_LOCATION);
        if (springContext != null) {
            LOGGER.info("Utilisation du contexte spécifié par la propriété de lancement 'spring.context.location'");
        }

        if (specificSpringContextLocation != null) {
            if (springContext == null) {
                LOGGER.info("Utilisation du 'specific_spring_context_location'");
                springContext = specificSpringContextLocation;
            }
            else {
                LOGGER.warn("ATTENTION : le 'specific_spring_context_location' sera ignoré ("
                        + specificSpringContextLocation + ")");
            }
        }

        if (springContext == null) {
            LOGGER.info("Utilisation du contexte Spring par défaut");
            springContext = DEFAULT_SPRING_CONTEXT_LOCATION;
        }

        return springContext;
    }

    /**
     * 
     * @return vrai si le context a déjà été chargé, faux sinon
     */
    public static boolean isLoaded()
    {
        // True once a load has refreshed the context, or setContext has set one, and still after
        // close.
        return (context != null);
    }

    /**
     * Effectue une action concrète pour le chargement du context. Utile pour charger le context dans le Main de votre
     * projet.
     */
    public static void touch()
    {
        // Chargement du context, pas besoin de plus.
        getContext();
    }

    /**
     * Effectue une action concrète pour le chargement du context. Utile pour recharger le context dans le Main de votre
     * projet.
     */
    public static void refresh()
    {
        // Brings the context back after close(), which keeps the field set: the loaded context
        // refreshes only once, so a new one is loaded from the same location. A context that is
        // still active is left as it is.
        if (!getContext().isActive()) {
            context = null;
            getContext();
        }
    }

    /**
     * Envoie la commande Close sur le context.
     * 
     * @see ConfigurableApplicationContext#close()
     */
    public static void close()
    {
        // Vous ne sauriez pas fermer le context s'il n'était pas chargé...
        if (context != null) {
            // The field is not cleared, so getContext() keeps returning the closed instance until
            // refresh() or setContext() is called.
            context.close();
        }
    }

    // A partir d'ici, on retrouve les methodes communes d'eclaration des Services

    public static INavigationFactory getNavigationFactory()
    {
        // A lookup by type needs exactly one matching bean in the context.
        return getContext().getBean(INavigationFactory.class);
    }

    public static IServiceFactory getServiceFactory()
    {
        // Every service shortcut below goes through this bean, so each call first loads the
        // context if needed.
        return getContext().getBean(IServiceFactory.class);
    }

    //
    // ServiceDistant
    //

    /**
     * Localisation d'un IServiceDistant
     * 
     * @param typeService
     */
    public static <T extends IServiceDistant> T getServiceDistant(Class<T> typeService)
    {
        return getServiceFactory().getServiceDistant(typeService);
    }

    /**
     * Localisation d'un IServiceDistant lié à un environnement défini
     * 
     * @param typeService
     * @param numeroEnvironnement
     * @throws RemoteException
     */
    @Deprecated
    public static <T extends IServiceDistantChRoot> T getServiceDistant(Class<T> typeService, int numeroEnvironnement)
            throws RemoteException
    {
        return getServiceFactory().getServiceDistant(typeService, numeroEnvironnement);
    }

    /**
     * Localisation d'un IServiceDistant lié à un poste défini par son adresse IP
     * 
     * @param typeService
     * @param ip
     * @throws RemoteException
     */
    public static <T extends IServiceDistantPoste> T getServiceDistantByIP(Class<T> typeService, String ip)
            throws RemoteException
    {
        return getServiceFactory().getServiceDistantByIP(typeService, ip);
    }

    /**
     * Raccourci Spring d'accès aux services RMI.
     * 
     * @param servicename
     * @return service
     * @throws RemoteException
     */
    public static IServiceRmiManager getServiceRmiManager(String servicename) throws RemoteException
    {
        return getServiceFactory().getServiceRmiManager(servicename);
    }

    /**
     * Raccourci Spring d'accès aux services RMI.
     * 
     * @param servicename Nom du service
     * @param numeroEnvironnement N° d'environnement contacté
     * @throws RemoteException
     */
    @Deprecated
    public static IServiceRmiManager getServiceRmiManager(String servicename, Integer numeroEnvironnement)
            throws RemoteException
    {
        return getServiceFactory().getServiceRmiManager(servicename, numeroEnvironnement);
    }

    //
    // ServiceApplication
    //

    /**
     * Localisation d'un IServiceApplication
     * 
     * @param typeService
     * @return service
     */
    public static <T extends IServiceApplication> T getServiceApplication(Class<T> typeService)
    {
        return getServiceFactory().getServiceApplication(typeService);
    }

    //
    // ServiceMetier
    //

    /**
     * Localisation d'un IServiceMetier
     * 
     * @param <T>
     * @param typeService
     * @return service
     */
    public static <T extends IServiceMetier> T getServiceMetier(Class<T> typeService)
    {
        return getServiceFactory().getServiceMetier(typeService);
    }

    /**
     * Localisation d'un IServiceMetier
     * 
     * @param <T>
     * @param typeService
     * @return service
     */
    public static <T extends IServiceMetier> T getServiceMetier(Class<T> typeService, String nomService)
    {
        return getServiceFactory().getServiceMetier(typeService, nomService);
    }

    //
    // ServicePublic
    //

    /**
     * Localisation d'un IServicePublic
     * 
     * @param typeService
     */
    public static <T extends IServicePublic> T getServicePublic(Class<T> typeService)
    {
        return getServiceFactory().getServicePublic(typeService);
    }

    //
    // ServicePrivate
    //

    /**
     * Localisation d'un IServicePrivate
     * 
     * @param typeService
     */
    public static <T extends IServicePrivate> T getServicePrivate(Class<T> typeService) throws ExceptionDataAccess
    {
        return getServiceFactory().getServicePrivate(typeService);
    }

    public static <T extends IServicePrivate> T getServicePrivate(Class<T> typeService, String nomService)
            throws ExceptionDataAccess
    {
        return getServiceFactory().getServicePrivate(typeService, nomService);
    }

    //
    // ServiceDAO
    //

    /**
     * Localisation d'un IServiceDAO
     * 
     * @param typeService
     */
    public static <T extends IServiceDAO<?>> T getServiceDAO(Class<T> typeService) throws ExceptionDataAccess
    {
        return getServiceFactory().getServiceDAO(typeService);
    }

    //
    // JOB
    //

    public static <T extends IServiceJob> T getServiceJob(Class<T> classe)
    {
        return getServiceFactory().getServiceJob(classe);
    }

    //
    // Controller
    //

    /**
     * Localisation d'un controleur depuis son interface
     * 
     * @param typeService Interface du controleur
     * @return controleur
     */
    public static <T extends IController> T getController(Class<T> typeService)
    {
        return getServiceFactory().getController(typeService);
    }

    //
    // Dialog
    //

    /**
     * Localisation d'un dialogue depuis son interface
     * 
     * @param dialogclasse Interface du dialogue
     * @return dialogue
     */
    public static <T extends IDialogResolver> T getDialog(Class<T> dialogclasse)
    {
        return getServiceFactory().getDialog(dialogclasse);
    }

    /**
     * Localisation d'un dialogue depuis son interface
     * 
     * @param dialogclasse Interface du dialogue
     * @param dialogBeanName Nom du bean du dialogue
     * @return dialogue
     */
    public static <T extends IDialogResolver> T getDialog(Class<T> dialogclasse, String dialogBeanName)
    {
        return getServiceFactory().getDialog(dialogclasse, dialogBeanName);
    }
}
