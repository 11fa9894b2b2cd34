package com.obnorio.core.biz.service.rmi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.remoting.RemoteLookupFailureException;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;
import org.springframework.util.ReflectionUtils;

/**
 * La classe <code>LgpiRmiProxyFactoryBean</code>. Implémente une {@link RmiProxyFactoryBean RmiProxyFactoryBean}
 * permettant de changer le registry port.
 * 
 * 
 */
public class LgpiRmiProxyFactoryBean extends RmiProxyFactoryBean implements ILgpiRmiProxyFactoryBean {
    
    private int registryPort = -1;
    private int registryOffset = 0;
    private String baseUrl = null;
    private String serviceName = null;
    private Integer registryConnectionTimeout = null;
    private String adresseIP = "localhost";
    
    /**
     * Constructeur.
     */
    public LgpiRmiProxyFactoryBean() {
	super();
	// Lazy lookup lets the context start while the server is down; the first call looks up the
	// stub, and a connect failure triggers a fresh lookup and retry.
	setLookupStubOnStartup(false);
	setRefreshStubOnConnectFailure(true);
    }
    
    /**
     * Effectue la configuration de la socket de registre avant la configuration d'origine de RMI
     */
    @PostConstruct
    protected void init() {
	// Without a timeout no factory is set and registry connections use the default RMI sockets. As
	// a @PostConstruct method this runs before afterPropertiesSet, so the factory is in place
	// before any lookup.
	if (this.registryConnectionTimeout != null) {
	    setRegistryClientSocketFactory(new RMISocketFactory() {
		public Socket createSocket(String host, int port) throws IOException {
		    Socket socket = new Socket();
		    socket.connect(new InetSocketAddress(host, port), registryConnectionTimeout);
		    return socket;
		}
		
		// Only the client side matters for a proxy; the server socket gets no timeout.
		public ServerSocket createServerSocket(int port) throws IOException {
		    return new ServerSocket(port);
		}
	    });
	}
    }
    
    /**
     * Modifie la base de l'URL du service.
     * 
     * @param baseUrl
     */
    public void setBaseUrl(String baseUrl) {
	this.baseUrl = baseUrl;
    }
    
    /**
     * Modifie l'offset du registre de port. La valeur pas défaut est 0.
     * 
     * @param registryOffset
     */
    public void setRegistryOffset(int registryOffset) {
	this.registryOffset = registryOffset;
    }
    
    /**
     * Modifie le registry port. La valeur pas défaut est -1 et, dans ce cas, le serviceUrl ne contient pas défini la
     * valeur du registry port (le chargement du stub distant dans ce cas utilisera 1099). <em>Cette property n'est pas
     * obligatoire.</em>
     * 
     * @param registryPort
     */
    public void setRegistryPort(int registryPort) {
	this.registryPort = registryPort;
    }
    
    /**
     * Défini le timeout maximum de connexion au registre RMI en millisecondes.
     * 
     * @param registryConnectionTimeout
     */
    public void setRegistryConnectionTimeout(int registryConnectionTimeout) {
	this.registryConnectionTimeout = registryConnectionTimeout;
    }
    
    /**
     * Modifie le nom du service. <em>Cette property est obligatoire.</em>
     * 
     * @param serviceName
     */
    public void setServiceName(String serviceName) {
	this.serviceName = serviceName;
    }
    
    /* (non-Javadoc)
     * @see
     * org.springframework.remoting.rmi.RmiProxyFactoryBean#afterPropertiesSet()
     */
    @Override
    public void afterPropertiesSet() {
	
	// One of serviceUrl or serviceName must be given.
	if (getServiceUrl() == null && serviceName == null) {
	    throw new IllegalArgumentException("La property 'serviceName' est obligatoire");
	}
	// An explicit serviceUrl excludes baseUrl, since the URL would otherwise be built from it.
	if (baseUrl != null && getServiceUrl() != null) {
	    throw new IllegalArgumentException("La property 'serviceUrl' ne peut être utilisée en même temps que 'baseURL' et 'serviceName'");
	}
	
	if (getServiceUrl() == null) {
	    setServiceUrl(buildServiceUrl());
	}
	super.afterPropertiesSet();
    }
    
    private String buildServiceUrl() {
	// Construction de l'URL
	if (baseUrl != null)
	    return baseUrl + ((registryPort > 0) ? ":" + (registryPort + registryOffset) : "") + "/" + serviceName;
	else
	    return "rmi://" + adresseIP + ((registryPort > 0) ? ":" + (registryPort + registryOffset) : "") + "/" + serviceName;
    }
    
    /**
     * Rechercher à nouveau le stub de service RMI en utilisant un numéro de port distinct
     * 
     * @param offset
     *            offset du port par rapport à la valeur par défaut fournie par la property Registry Port
     * @throws RemoteException
     *             si la réference du stub distant ne peut être à nouveau trouvée
     */
    @Override
    public void changeRegistryOffset(int offset) throws RemoteException {
	// Test pour ne pas rechercher une seconde fois le stub
	if (offset == registryOffset) {
	    // Same offset: keep the current stub and make no new lookup.
	    return;
	}
	
	// Recherche du stub para le nouvelle URL de port
	registryOffset = offset;
	setServiceUrl(buildServiceUrl());
	// Turned on for this call only, so that prepare() looks up the stub now instead of on the next
	// invocation.
	setLookupStubOnStartup(true);
	try {
	    super.prepare();
	} catch (RemoteLookupFailureException e) {
	    // A RemoteException cause reaches the caller as it is; any other failed lookup is
	    // wrapped, matching the declared throws clause.
	    if (e.getCause() instanceof RemoteException)
		throw (RemoteException)e.getCause();
	    throw new RemoteException("Service RMI non disponible", e);
	} finally {
	    // Restores lazy lookup so later refreshes behave as configured in the constructor.
	    setLookupStubOnStartup(false);
	}
    }
    
    /**
     * Rechercher à nouveau le stub de service RMI en utilisant un autre hôte
     * 
     * @param ip
     *            adresse de l'hôte distant
     * @throws RemoteException
     *             si la réference du stub distant ne peut être à nouveau trouvée
     */
    @Override
    public void changeIP(String ip) throws RemoteException {
	// Test pour ne pas rechercher une seconde fois le stub
	if (Objects.equals(ip, adresseIP)) {
	    return;
	}
	// Recherche du stub para le nouvelle URL de port
	adresseIP = ip;
	// adresseIP is used in the URL only when baseUrl is null.
	setServiceUrl(buildServiceUrl());
	setLookupStubOnStartup(true);
	try {
	    super.prepare();
	} catch (RemoteLookupFailureException e) {
	    if (e.getCause() instanceof RemoteException)
		throw (RemoteException)e.getCause();
	    throw new RemoteException("Service RMI non disponible", e);
	} finally {
	    setLookupStubOnStartup(false);
	}
    }
    
    /* (non-Javadoc)
     * @see org.springframework.remoting.rmi.RmiClientInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
     */
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
	// Fetching the stub first lets a lookup failure surface as an exception the invoked method
	// declares.
	getStubWithRemoteException(invocation);
	return super.invoke(invocation);
    }
    
    /*
     * (non-Javadoc)
     * @see
     * org.springframework.remoting.rmi.RmiClientInterceptor#refreshAndRetry(org.aopalliance.intercept.MethodInvocation
     * )
     */
    @Override
    protected Object refreshAndRetry(MethodInvocation invocation) throws Throwable {
	if (logger.isDebugEnabled())
	    logger.debug("Tentative de reconnexion au service RMI [" + serviceName + "]");
	try {
	    return super.refreshAndRetry(invocation);
	} catch (RemoteLookupFailureException e) {
	    // This call always throws; the null return is never reached.
	    encapsuleRemoteLookupFailureException(e, invocation);
	    return null;
	}
    }
    
    /**
     * Effectue un test de connexion, en le rendant compatible avec la déclaration des exceptions de la méthode
     * 
     * @throws Throwable
     */
    private Remote getStubWithRemoteException(MethodInvocation invocation) throws Throwable {
	try {
	    return getStub();
	} catch (RemoteLookupFailureException e) {
	    encapsuleRemoteLookupFailureException(e, invocation);
	    return null;
	}
    }
    
    /**
     * Always throws. A cause declared by the method is thrown as is; a not-bound or connection
     * cause becomes RemoteException if the method declares it; otherwise the Spring exception is
     * rethrown.
     */
    private void encapsuleRemoteLookupFailureException(RemoteLookupFailureException e, MethodInvocation invocation) throws Throwable {
	if (logger.isDebugEnabled())
	    logger.debug("Erreur pendant la tentative de reconnexion au service RMI pendant l'invocation de la méthode "
		    + invocation.getMethod().getName() + ". Vérifiez que le service est correctement démarré");
	
	Throwable cause = e.getCause();
	if (cause != null) {
	    if (ReflectionUtils.declaresException(invocation.getMethod(), cause.getClass())) {
		throw cause;
	    } else if ((cause instanceof NotBoundException || cause instanceof ConnectException || cause instanceof ConnectIOException)
		    && ReflectionUtils.declaresException(invocation.getMethod(), RemoteException.class)) {
		throw new RemoteException("Service RMI non disponible", cause);
	    }
	}
	throw e;
    }
    
}
