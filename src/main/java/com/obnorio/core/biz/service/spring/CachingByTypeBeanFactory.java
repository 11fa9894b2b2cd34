package com.obnorio.core.biz.service.spring;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

/**
 * Fabrique de beans qui garde en cache les noms de beans trouvés pour un type. Le cache est oublié
 * dès qu'une définition de bean ou un singleton est enregistré ou retiré, si bien qu'une recherche
 * après un changement est juste.
 */
public class CachingByTypeBeanFactory extends DefaultListableBeanFactory {

    /**
     * Noms de beans par type et par options de recherche.
     */
    private final Map<List<Object>, String[]> beanNamesByType = new ConcurrentHashMap<>();

    @Override
    public String[] getBeanNamesForType(Class<?> type, boolean includeNonSingletons, boolean allowEagerInit) {
        // Pendant le démarrage, les définitions peuvent encore changer : rien n'est gardé avant
        // que la configuration soit figée. Sans initialisation anticipée, le type d'une fabrique
        // pas encore créée peut manquer : ces recherches ne sont pas gardées non plus.
        if (type == null || !isConfigurationFrozen() || !allowEagerInit) {
            return super.getBeanNamesForType(type, includeNonSingletons, allowEagerInit);
        }
        List<Object> key = Arrays.asList(type, includeNonSingletons);
        String[] beanNames = beanNamesByType.get(key);
        if (beanNames == null) {
            beanNames = super.getBeanNamesForType(type, includeNonSingletons, allowEagerInit);
            beanNamesByType.put(key, beanNames);
        }
        return beanNames.clone();
    }

    @Override
    public void registerBeanDefinition(String beanName, BeanDefinition beanDefinition) throws BeanDefinitionStoreException {
        super.registerBeanDefinition(beanName, beanDefinition);
        beanNamesByType.clear();
    }

    @Override
    public void removeBeanDefinition(String beanName) throws NoSuchBeanDefinitionException {
        super.removeBeanDefinition(beanName);
        beanNamesByType.clear();
    }

    @Override
    public void registerSingleton(String beanName, Object singletonObject) throws IllegalStateException {
        super.registerSingleton(beanName, singletonObject);
        beanNamesByType.clear();
    }

    @Override
    public void destroySingleton(String beanName) {
        super.destroySingleton(beanName);
        beanNamesByType.clear();
    }
}
