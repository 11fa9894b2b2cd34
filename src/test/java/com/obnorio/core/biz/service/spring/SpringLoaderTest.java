/*
 * Loads ContexteSpringLoader through SpringLoader, whose context location is set once for the
 * class to the nested Contexte, and checks lookups through SpringLoader and its
 * SpringServiceFactory. SpringLoader holds its context statically, so tearDown closes it, drops it
 * and resets the profile, and the next lookup then loads anew. Tests cover lookups by type and by
 * name, failed lookups, profile choice, the by-type cache after registerSingleton, refresh after
 * close, retrying a failed load and the rules for the context location.
 */
package com.obnorio.core.biz.service.spring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obnorio.core.biz.exception.ExceptionDataAccess;
import com.obnorio.core.biz.service.IController;
import com.obnorio.core.biz.service.IDialogResolver;
import com.obnorio.core.biz.service.IServiceApplication;
import com.obnorio.core.biz.service.IServiceDAO;
import com.obnorio.core.biz.service.IServiceJob;
import com.obnorio.core.biz.service.IServiceMetier;
import com.obnorio.core.biz.service.IServicePrivate;
import com.obnorio.core.biz.service.IServicePublic;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;

/**
 * SpringLoader loading a caller's context class, with SpringServiceFactory finding its services.
 */
public class SpringLoaderTest {

    /**
     * Tarif has two implementations, and the active profile decides which one is a bean.
     */
    public interface Tarif extends IServiceMetier {
    }

    public static class TarifStandard implements Tarif {
    }

    public static class TarifRemise implements Tarif {
    }

    public static class Catalogue implements IServicePublic {
    }

    public static class Coffre implements IServicePrivate {
    }

    /**
     * No class implements CoffreCasse. Its lazy bean method throws, which lets a test see how that
     * exception reaches the caller.
     */
    public interface CoffreCasse extends IServicePrivate {
    }

    public static class ClientDAO implements IServiceDAO<String> {
    }

    public static class Appli implements IServiceApplication {
    }

    public static class Pilote implements IController {
    }

    public static class Fenetre implements IDialogResolver {
    }

    public static class Tache implements IServiceJob {
        @Override
        public void execute(Object... param) {
        }
    }

    /** The caller's context class, nested: SpringLoader loads it by its binary name. */
    @Import(ContexteSpringLoader.class)
    public static class Contexte {
    }

    @BeforeClass
    public static void setUpClass() {
        // Set only once for the whole class, because contextLocationRules shows that a second call
        // is refused.
        SpringLoader.setSpecificSpringContextLocation(Contexte.class);
    }

    @After
    public void tearDown() {
        // Closes the context, drops it so the next call loads a new one, and calls setProfile()
        // with no argument to leave no profile set.
        SpringLoader.close();
        SpringLoader.setContext(null);
        SpringLoader.setProfile();
    }

    @Test
    public void servicesAreFoundByTypeAndByName() throws Exception {
        // With no profile, the !remise bean named tarif is the Tarif found by type and by name.
        assertTrue(SpringLoader.getServiceMetier(Tarif.class) instanceof TarifStandard);
        assertTrue(SpringLoader.getServiceMetier(Tarif.class, "tarif") instanceof TarifStandard);
        assertTrue(SpringLoader.getServicePublic(Catalogue.class) instanceof Catalogue);
        assertTrue(SpringLoader.getServicePrivate(Coffre.class, "coffre") instanceof Coffre);
        assertTrue(SpringLoader.getServiceDAO(ClientDAO.class) instanceof ClientDAO);
        assertTrue(SpringLoader.getServiceApplication(Appli.class) instanceof Appli);
        assertTrue(SpringLoader.getController(Pilote.class) instanceof Pilote);
        assertTrue(SpringLoader.getDialog(Fenetre.class) instanceof Fenetre);
        assertTrue(SpringLoader.getDialog(Fenetre.class, "fenetre") instanceof Fenetre);
        assertTrue(SpringLoader.getServiceJob(Tache.class) instanceof Tache);
        // Bean names come from the @Bean method names, so each type here has exactly one name.
        assertArrayEquals(new String[] {"pilote"}, SpringLoader.getServiceFactory().findNomsController(Pilote.class));
        assertArrayEquals(new String[] {"tarif"}, SpringLoader.getServiceFactory().findNomsServiceMetier(Tarif.class));
        assertTrue(SpringLoader.getServiceFactory().isServiceDaoDisponible(ClientDAO.class));
        // TarifRemise is a bean only under the remise profile, so it is not available by default.
        assertFalse(SpringLoader.getServiceFactory().isServiceMetierDisponible(TarifRemise.class));
    }

    @Test
    public void aNestedContextClassLoadsAndAnswers() {
        assertEquals(Contexte.class.getName(), SpringLoader.getContextLocation());
        assertTrue(SpringLoader.getServiceMetier(Tarif.class) instanceof TarifStandard);
    }

    @Test
    public void failedLookupsAreRethrown() {
        try {
            SpringLoader.getServiceMetier(TarifRemise.class);
            fail();
        } catch (NoSuchBeanDefinitionException e) {
            // The lookup failure reaches the caller as a NoSuchBeanDefinitionException that keeps
            // the type or name asked for.
            assertEquals(TarifRemise.class, e.getBeanType());
        }
        try {
            SpringLoader.getDialog(Fenetre.class, "absente");
            fail();
        } catch (NoSuchBeanDefinitionException e) {
            assertEquals("absente", e.getBeanName());
        }
        try {
            // coffreCasse is @Lazy, so its method runs only here, and its ExceptionDataAccess is
            // expected to reach the caller as that type.
            SpringLoader.getServicePrivate(CoffreCasse.class);
            fail();
        } catch (ExceptionDataAccess e) {
            assertEquals("Base indisponible", e.getMessage());
        }
    }

    @Test
    public void profilesChooseTheBeans() {
        // With remise set after tearDown's reset, the next lookup loads a context where
        // tarifRemise replaces tarif.
        SpringLoader.setProfile("remise");
        assertTrue(SpringLoader.getServiceMetier(Tarif.class) instanceof TarifRemise);
    }

    @Test
    public void byTypeLookupSeesABeanRightAfterItIsRegistered() {
        ConfigurableApplicationContext context = SpringLoader.getContext();
        assertTrue(context.getBeanFactory() instanceof CachingByTypeBeanFactory);
        assertFalse(SpringLoader.getServiceFactory().isServiceMetierDisponible(TarifRemise.class));
        // registerSingleton clears CachingByTypeBeanFactory's cache, so the by-type lookup that
        // found nothing a moment before now returns the new bean.
        context.getBeanFactory().registerSingleton("tarifRemise", new TarifRemise());
        assertArrayEquals(new String[] {"tarifRemise"}, SpringLoader.getServiceFactory().findNomsServiceMetier(TarifRemise.class));
    }

    @Test
    public void refreshBringsAClosedContextBack() {
        // touch is called first so that a context exists for close to deactivate.
        SpringLoader.touch();
        SpringLoader.close();
        assertFalse(SpringLoader.getContext().isActive());
        // After refresh, getContext is active again and lookups work.
        SpringLoader.refresh();
        assertTrue(SpringLoader.getContext().isActive());
        assertTrue(SpringLoader.getServiceMetier(Tarif.class) instanceof TarifStandard);
    }

    @Test
    public void aFailedLoadIsNotKeptAndIsTriedAgain() {
        // The panne bean throws during the load, so getContext gives null and isLoaded is false.
        // After the profile is reset, the next lookup loads again and succeeds.
        SpringLoader.setProfile("panne");
        assertNull(SpringLoader.getContext());
        assertFalse(SpringLoader.isLoaded());
        SpringLoader.setProfile();
        assertTrue(SpringLoader.getServiceMetier(Tarif.class) instanceof TarifStandard);
    }

    @Test
    public void contextLocationRules() {
        // The spring.context.location property overrides the class set in setUpClass. It is
        // cleared in finally so later tests get Contexte back.
        System.setProperty("spring.context.location", "com.exemple.Contexte");
        try {
            assertEquals("com.exemple.Contexte", SpringLoader.getContextLocation());
        } finally {
            System.clearProperty("spring.context.location");
        }
        try {
            // A second location is refused while no context is loaded. After touch loads one, the
            // refusal gives a different message.
            SpringLoader.setSpecificSpringContextLocation(Contexte.class);
            fail();
        } catch (ApplicationContextException e) {
            assertEquals("Un contexte spécifique a déjà été renseigné", e.getMessage());
        }
        SpringLoader.touch();
        try {
            SpringLoader.setSpecificSpringContextLocation(Contexte.class);
            fail();
        } catch (ApplicationContextException e) {
            assertEquals("Le contexte est déjà chargé : il est interdit de le changer ensuite", e.getMessage());
        }
    }
}

/** The beans of the caller's context class, SpringLoaderTest.Contexte. */
class ContexteSpringLoader {

    /**
     * SpringLoader.getServiceFactory and the lookup methods are expected to go through this bean.
     */
    @Bean
    public SpringServiceFactory serviceFactory() {
        return new SpringServiceFactory();
    }

    @Bean
    @Profile("!remise")
    public SpringLoaderTest.Tarif tarif() {
        return new SpringLoaderTest.TarifStandard();
    }

    @Bean
    @Profile("remise")
    public SpringLoaderTest.Tarif tarifRemise() {
        return new SpringLoaderTest.TarifRemise();
    }

    /**
     * Active only under panne: throwing here makes the whole context load fail.
     */
    @Bean
    @Profile("panne")
    public Object panne() {
        throw new IllegalStateException("panne");
    }

    @Bean
    public SpringLoaderTest.Catalogue catalogue() {
        return new SpringLoaderTest.Catalogue();
    }

    @Bean
    public SpringLoaderTest.Coffre coffre() {
        return new SpringLoaderTest.Coffre();
    }

    @Bean
    @Lazy
    public SpringLoaderTest.CoffreCasse coffreCasse() throws ExceptionDataAccess {
        throw new ExceptionDataAccess("Base indisponible");
    }

    @Bean
    public SpringLoaderTest.ClientDAO clientDAO() {
        return new SpringLoaderTest.ClientDAO();
    }

    @Bean
    public SpringLoaderTest.Appli appli() {
        return new SpringLoaderTest.Appli();
    }

    @Bean
    public SpringLoaderTest.Pilote pilote() {
        return new SpringLoaderTest.Pilote();
    }

    @Bean
    public SpringLoaderTest.Fenetre fenetre() {
        return new SpringLoaderTest.Fenetre();
    }

    @Bean
    public SpringLoaderTest.Tache tache() {
        return new SpringLoaderTest.Tache();
    }
}
