package com.obnorio.core.biz.service;

/**
 * Interface des classes de la couche Métier ne pouvant être accédées que par la couche application. Cette interface ne
 * possède pas de méthode mais permet de
 * formaliser certaines classes et d'automatiser la recherche par classe dans le Contexte Spring.
 * Cette interface est réservée strictement pour accéder aux services JEE stateful..
 * 
 * 
 */
public interface IServicePrivate extends IServiceMetier {

}
