package com.obnorio.core.biz.service.rmi;

import java.rmi.RemoteException;

/**
 * Lets a caller point an RMI proxy at another registry port or host while running; each effective
 * change makes a fresh stub lookup and reports a failed lookup as RemoteException.
 */
public interface ILgpiRmiProxyFactoryBean {
    /**
     * Rechercher à nouveau le stub de service RMI en utilisant un numéro de port distinct
     * 
     * @param offset
     *            offset du port par rapport à la valeur par défaut fournie par la property Registry Port
     * @throws RemoteException
     *             si la réference du stub distant ne peut être à nouveau trouvée
     */
    void changeRegistryOffset(int offset) throws RemoteException;


    /**
     * Rechercher à nouveau le stub de service RMI en utilisant un autre hôte
     * 
     * @param ip
     *            adresse de l'hôte distant
     * @throws RemoteException
     *             si la réference du stub distant ne peut être à nouveau trouvée
     */
    void changeIP(String ip) throws RemoteException;


    /**
     * Interface the remote stub is exposed as to callers.
     */
    Class getServiceInterface();
}
