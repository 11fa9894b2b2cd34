package com.obnorio.core.biz.service.spring;

/**
 * Interface caractérisant un service Spring.
 *
 */
public interface ISpringService {
    // NOP
}
