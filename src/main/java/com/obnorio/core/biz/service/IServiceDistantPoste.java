package com.obnorio.core.biz.service;

/**
 * Interface des services distants qui sont des services uniquement de "CLIENT".
 * 
 * 
 */
public interface IServiceDistantPoste extends IServiceDistant {

}
