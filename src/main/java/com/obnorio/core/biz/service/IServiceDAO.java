package com.obnorio.core.biz.service;

import com.obnorio.core.biz.service.spring.ISpringService;

/**
 * Interface des classes représentant la couche DAO.
 * 
 * @param <T> classe de paramétrisation du service
 */
public interface IServiceDAO<T> extends ISpringService {

}
