package com.obnorio.core.biz.service;

import com.obnorio.core.biz.service.spring.ISpringService;

/**
 * Interface des classes de la couche Métier. Cette interface ne possède pas de méthode mais permet de formaliser
 * certaines classes et d'automatiser la recherche par classe dans le Contexte Spring.
 * 
 * 
 * 
 */
public interface IServiceMetier extends ISpringService {

}
