/*
 * Exports echo services with RmiServiceExporter on registries at PORT and PORT + 1 from a Spring
 * context built on CachingByTypeBeanFactory, then reaches them through LgpiRmiProxyFactoryBean
 * proxies and SpringServiceFactory. Each export wraps an EchoService with its own prefix, so a
 * reply shows which registry served the call. One test moves calls by environment number or by
 * address, and the other lists and stops the exporters through ServiceRmiManager. setUp builds a
 * fresh context for each test and tearDown closes it, which stops its exports.
 */
package com.obnorio.core.biz.service.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obnorio.core.biz.service.IServiceDistant;
import com.obnorio.core.biz.service.IServiceDistantChRoot;
import com.obnorio.core.biz.service.IServiceDistantPoste;
import com.obnorio.core.biz.service.IServiceFactory;
import com.obnorio.core.biz.service.spring.CachingByTypeBeanFactory;
import com.obnorio.core.biz.service.spring.SpringServiceFactory;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.remoting.rmi.RmiServiceExporter;

/**
 * RMI services exported on loopback registries and reached through LgpiRmiProxyFactoryBean, as
 * SpringServiceFactory retargets them.
 */
public class RmiServicesTest {

    private static final int PORT = 21099;

    public interface Echo extends IServiceDistant {
        String echo(String texte) throws RemoteException;
    }

    public interface EchoEnvironnement extends Echo, IServiceDistantChRoot {
    }

    public interface EchoPoste extends Echo, IServiceDistantPoste {
    }

    /**
     * Implements both sub-interfaces so one class backs the environment exports and the
     * workstation export.
     */
    private static class EchoService implements EchoEnvironnement, EchoPoste {
        private final String prefixe;

        EchoService(String prefixe) {
            this.prefixe = prefixe;
        }

        @Override
        public String echo(String texte) {
            return prefixe + texte;
        }
    }

    private AnnotationConfigApplicationContext context;

    private static RmiServiceExporter exporteur(Class<? extends Echo> type, String prefixe, int port) {
        RmiServiceExporter exporteur = new RmiServiceExporter();
        // The service is bound under the interface's simple name, the same name that proxy() looks
        // up.
        exporteur.setServiceName(type.getSimpleName());
        exporteur.setServiceInterface(type);
        exporteur.setService(new EchoService(prefixe));
        exporteur.setRegistryPort(port);
        return exporteur;
    }

    private static LgpiRmiProxyFactoryBean proxy(Class<? extends Echo> type, String baseUrl) {
        LgpiRmiProxyFactoryBean proxy = new LgpiRmiProxyFactoryBean();
        proxy.setServiceInterface(type);
        proxy.setServiceName(type.getSimpleName());
        proxy.setRegistryPort(PORT);
        proxy.setBaseUrl(baseUrl);
        proxy.setRegistryConnectionTimeout(2000);
        return proxy;
    }

    @Before
    public void setUp() {
        // Makes the exported stubs give the loopback address, so proxies reach the local
        // registries.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        context = new AnnotationConfigApplicationContext(new CachingByTypeBeanFactory());
        context.registerBean("exportEnvironnement0", RmiServiceExporter.class,
                () -> exporteur(EchoEnvironnement.class, "env0:", PORT));
        context.registerBean("exportPoste", RmiServiceExporter.class, () -> exporteur(EchoPoste.class, "poste:", PORT));
        context.registerBean("exportEnvironnement1", RmiServiceExporter.class,
                () -> exporteur(EchoEnvironnement.class, "env1:", PORT + 1));
        // rmi.lecteur.echo gets an explicit base URL, while rmi.poste.echo gets none and is
        // expected to take its address later from getServiceDistantByIP.
        context.registerBean("rmi.lecteur.echo", LgpiRmiProxyFactoryBean.class, () -> proxy(EchoEnvironnement.class, "rmi://127.0.0.1"));
        context.registerBean("rmi.poste.echo", LgpiRmiProxyFactoryBean.class, () -> proxy(EchoPoste.class, null));
        context.registerBean("serviceFactory", SpringServiceFactory.class);
        context.registerBean("rmiManager", ServiceRmiManager.class);
        context.refresh();
    }

    @After
    public void tearDown() {
        context.close();
    }

    @Test
    public void proxiesAreRetargetedByEnvironmentAndByAddress() throws Exception {
        IServiceFactory factory = context.getBean(IServiceFactory.class);
        assertEquals("env0:a", context.getBean(EchoEnvironnement.class).echo("a"));
        // Environment 1 is expected to use PORT + 1 = 21100, where exportEnvironnement1 answers
        // with env1.
        assertEquals("env1:b", factory.getServiceDistant(EchoEnvironnement.class, 1).echo("b"));
        try {
            // Environment 7 maps to 21099 + 7 = 21106, where no registry is open, so a
            // RemoteException is expected.
            factory.getServiceDistant(EchoEnvironnement.class, 7);
            fail();
        } catch (RemoteException e) {
            // Aucun registre sur le port 21106.
        }
        // Opens a registry on PORT + 2 = 21101 holding only EchoPoste, so environment 2 finds a
        // registry but not the name. destroy in finally unexports it whether or not the assertions
        // pass.
        RmiServiceExporter sansEcho = exporteur(EchoPoste.class, "poste2:", PORT + 2);
        sansEcho.afterPropertiesSet();
        try {
            factory.getServiceDistant(EchoEnvironnement.class, 2);
            fail();
        } catch (RemoteException e) {
            // Le registre du port 21101 ne tient pas EchoEnvironnement.
            assertTrue(e.getCause().getCause() instanceof NotBoundException);
        } finally {
            sansEcho.destroy();
        }

        LgpiRmiProxyFactoryBean parAdresse = proxy(EchoEnvironnement.class, null);
        parAdresse.afterPropertiesSet();
        // The same offset rule applied directly: offset 1 on a proxy without a base URL is
        // expected to reach env1.
        parAdresse.changeRegistryOffset(1);
        assertEquals("env1:f", ((Echo) parAdresse.getObject()).echo("f"));

        assertEquals("poste:c", factory.getServiceDistantByIP(EchoPoste.class, "127.0.0.1").echo("c"));
        // The '&' prefix returns the factory bean itself instead of its proxy. This lets the test
        // check the URL it was given by the by-address lookup.
        assertEquals("rmi://127.0.0.1:21099/EchoPoste", context.getBean("&rmi.poste.echo", LgpiRmiProxyFactoryBean.class).getServiceUrl());
    }

    @Test
    public void managerNamesAndStopsTheExporters() throws Exception {
        IServiceRmiManager manager = context.getBean(IServiceFactory.class).getServiceRmiManager("rmiManager");
        // One name is expected per exporter in registration order, so EchoEnvironnement appears
        // twice.
        assertEquals("EchoEnvironnement,EchoPoste,EchoEnvironnement", manager.getServiceNames());
        EchoPoste poste = context.getBean(EchoPoste.class);
        assertEquals("poste:d", poste.echo("d"));

        // After shutdown, the proxy obtained earlier fails on its next call with RemoteException.
        manager.shutdownRMIServices();
        try {
            poste.echo("e");
            fail();
        } catch (RemoteException e) {
            // Service arrêté.
        }
    }
}
