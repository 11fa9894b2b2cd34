/*
 * Points RMI client proxies in the local Spring context at another environment number by calling
 * changeRegistryOffset on their factory beans. The "&" prefix makes Spring return the factory
 * object itself, not the proxy it produces. The overloads act on all lecteur factories, on those
 * serving a given interface, or on one named service.
 */
package com.obnorio.core.biz.service.spring;

import com.obnorio.core.biz.service.IServiceDistantChRoot;
import com.obnorio.core.biz.service.IServiceMetier;
import com.obnorio.core.biz.service.rmi.ILgpiRmiProxyFactoryBean;

import java.rmi.RemoteException;

import org.springframework.context.ApplicationContext;

public class ChRootConnexionManager implements IServiceMetier {

    private static final String FACTORY_PREFIX = "&";
    private static final String RMI_LECTEUR_BEAN_FACTORY_PREFIX = FACTORY_PREFIX + "rmi.lecteur.";
    private static final String RMI_LECTEUR_BEAN_PREFIX = "rmi.lecteur.";
    private ApplicationContext context;

    public ChRootConnexionManager(ApplicationContext context) {
        this.context = context;
    }

    /**
     * Permet de changer le numéro d'environnement pour tous les lecteurs RMI du context Spring local
     * @param numeroEnv le numéro d'environnement désiré
     */
    public void changeNumeroEnvironnement(int numeroEnv) throws RemoteException {
        // The cast to Class is needed because a bare null would match both the Class and the
        // String overloads.
        changeNumeroEnvironnement(numeroEnv, (Class<? extends IServiceDistantChRoot> ) null);

    }

    public void changeNumeroEnvironnement(int numeroEnv, Class<? extends IServiceDistantChRoot> serviceDistantInterface) throws RemoteException {
        ILgpiRmiProxyFactoryBean rmiFactoryBean;
        String[] beanNames;

        beanNames = context.getBeanNamesForType(ILgpiRmiProxyFactoryBean.class);

        for (String beanName : beanNames) {
            // Only names that start with the factory prefix and then "rmi.lecteur." are kept, for
            // example "&rmi.lecteur.x". Names without the leading "&" are skipped.
            if (beanName.startsWith(RMI_LECTEUR_BEAN_FACTORY_PREFIX)) {
                rmiFactoryBean = context.getBean(beanName, ILgpiRmiProxyFactoryBean.class);
                // A null interface selects every such factory. Otherwise the factory's service
                // interface must be the given interface or a subtype of it.
                if (serviceDistantInterface == null || serviceDistantInterface.isAssignableFrom(rmiFactoryBean.getServiceInterface())) {
                    rmiFactoryBean.changeRegistryOffset(numeroEnv);
                }
            }
        }
    }

    public void changeNumeroEnvironnement(int numeroEnv, final String nomService) throws RemoteException {
        String beanName;
        ILgpiRmiProxyFactoryBean rmiFactoryBean;

        // nomService is given without the "&". An unknown name makes getBean throw rather than
        // being skipped.
        beanName = FACTORY_PREFIX + nomService;
        rmiFactoryBean = context.getBean(beanName, ILgpiRmiProxyFactoryBean.class);

        rmiFactoryBean.changeRegistryOffset(numeroEnv);

    }
}
