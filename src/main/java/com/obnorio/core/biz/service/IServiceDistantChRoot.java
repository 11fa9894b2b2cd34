package com.obnorio.core.biz.service;

import com.obnorio.core.biz.service.spring.ISpringService;

/**
 * Interface des services distants qui ne fonctionne qu'en autorisant leur exécution Chroot sur Unix.
 * 
 */
public interface IServiceDistantChRoot extends ISpringService {

}
