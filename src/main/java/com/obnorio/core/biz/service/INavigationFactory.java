package com.obnorio.core.biz.service;

/**
 * Interface des classes pouvant être utilisées par le service <code>NavigationHandler</code>
 * 
 * 
 * 
 */
public interface INavigationFactory {
}
