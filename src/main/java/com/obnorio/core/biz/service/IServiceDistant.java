package com.obnorio.core.biz.service;

import com.obnorio.core.biz.service.spring.ISpringService;

/**
 * Interface des classes de la couche Application pouvant être accédées par d'autres service métier. Cette interface ne
 * possède pas de méthode mais permet de formaliser certaines classes et d'automatiser la recherche par classe dans le
 * Contexte Spring.
 * Pour pouvoir accéder au services JMS, ceux-ci doivent être obligatoirement en EJB (ou services métier), et
 * implémenter une des interfaces de ce type 
 * 
 */
public interface IServiceDistant extends ISpringService {

}
