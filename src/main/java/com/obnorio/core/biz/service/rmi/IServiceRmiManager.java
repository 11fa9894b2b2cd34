package com.obnorio.core.biz.service.rmi;

import com.obnorio.core.biz.service.spring.ISpringService;

import java.rmi.RemoteException;

/**
 * Interface du service de gestion des services RMI.
 * 
 * 
 * 
 */
public interface IServiceRmiManager extends ISpringService {

    /**
     * Description libre utilisée pour le debug.
     * 
     * @return chaine libre décrivant le manager.
     * @throws RemoteException
     */
    String getDescription() throws RemoteException;

    /**
     * Liste de tous les services RMI à destination du processus.
     * 
     * @return liste des services concaténée avec des virgules.
     * @throws RemoteException
     * @see #shutdownRMIServices()
     */
    String getServiceNames() throws RemoteException;

    /**
     * Arrêt des services RMI demandé.
     * 
     * @see #getServiceNames()
     */
    void shutdownRMIServices();

}
