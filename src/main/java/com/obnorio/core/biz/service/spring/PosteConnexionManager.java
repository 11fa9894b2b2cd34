package com.obnorio.core.biz.service.spring;

import com.obnorio.core.biz.service.IServiceMetier;
import com.obnorio.core.biz.service.rmi.ILgpiRmiProxyFactoryBean;

import java.rmi.RemoteException;

import org.springframework.context.ApplicationContext;

public class PosteConnexionManager implements IServiceMetier {

    /**
     * "&" returns the factory bean itself, so its IP can be changed instead of calling the proxy
     * it creates.
     */
    private static final String FACTORY_PREFIX = "&";
    private ApplicationContext context;

    public PosteConnexionManager(ApplicationContext context) {
        this.context = context;
    }

    /**
     * Permet de changer l'IP pour un objet ILgpiRmiProxyFactoryBean du context Spring local
     * @param ip la nouvelle IP
     * @param nomService le nom du ILgpiRmiProxyFactoryBean
     */
    public void changeIP(final String ip, final String nomService) throws RemoteException {
        String beanName;
        ILgpiRmiProxyFactoryBean rmiFactoryBean;

        // nomService is the plain bean name. An unknown name, or a bean of another type, makes
        // getBean throw.
        beanName = FACTORY_PREFIX + nomService;
        rmiFactoryBean = context.getBean(beanName, ILgpiRmiProxyFactoryBean.class);

        rmiFactoryBean.changeIP(ip);

    }

}
