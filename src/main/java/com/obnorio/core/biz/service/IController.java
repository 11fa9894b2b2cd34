package com.obnorio.core.biz.service;

import com.obnorio.core.biz.service.spring.ISpringService;

/**
 * Interface des classes de la couche "Contrôleur".
 * 
 * 
 * 
 */
public interface IController extends ISpringService {
}
