package com.obnorio.core.biz.service.rmi;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.remoting.rmi.RmiServiceExporter;

/**
 * Implémentation du service de gestion des services RMI.
 * 
 * 
 * 
 */
public class ServiceRmiManager implements IServiceRmiManager {

    @Autowired
    private ApplicationContext context;

    /**
     * logger du service
     */
    private final Logger log = LoggerFactory.getLogger(ServiceRmiManager.class);

    private String description = "";

    /**
     * Constructeur privé.
     */
    private ServiceRmiManager() {
    }

    /*
     * (non-Javadoc)
     * @see com.obnorio.core.biz.service.rmi.IServiceRmiManager#getDescription()
     */
    @Override
    public String getDescription() {
	return description;
    }

    /**
     * Modifie la description du <i>RMIManager</i>. Celle-ci a un but purement informatif et peut servir à stocker
     * des informations utiles en cas de débuggage.
     * 
     * @param description chaîne à utiliser comme description
     */
    public void setDescription(String description) {
	this.description = description;
    }

    /* (non-Javadoc)
     * @see com.obnorio.core.biz.service.rmi.IServiceRmiManager#shutdownRMIServices()
     */
    @Override
    public void shutdownRMIServices() {
	this.log.info("Arrêt des services RMI demandé");
	// Every RmiServiceExporter bean of this context, keyed by bean name.
	Map<String, RmiServiceExporter> rmiBeans = getRMIBeans();
	
	for (String beanName : rmiBeans.keySet()) {
	    RmiServiceExporter rmiServiceExporter = rmiBeans.get(beanName);
	    // A failing exporter is logged and skipped so the others are still shut down.
	    try {
		rmiServiceExporter.destroy();
	    } catch (Exception e) {
		this.log.error("Erreur pendant l'arrêt du service " + beanName, e);
	    }
	}

    }

    /* (non-Javadoc)
     * @see com.obnorio.core.biz.service.rmi.IServiceRmiManager#getServiceNames()
     */
    @Override
    public String getServiceNames() {
	// Empty when no exporter exists; otherwise simple interface names joined by commas, e.g.
	// "IServiceA,IServiceB". Simple names can repeat for interfaces from different packages.
	String nomsServices = "";
	Iterator<RmiServiceExporter> iterator = getRMIBeans().values().iterator();
	while (iterator.hasNext()) {
	    if (!nomsServices.isEmpty()) {
		nomsServices += ",";
	    }
	    nomsServices += iterator.next().getServiceInterface().getSimpleName();
	}
	return nomsServices;
    }

    private Map<String, RmiServiceExporter> getRMIBeans() {
	return this.context.getBeansOfType(RmiServiceExporter.class);
    }

}
