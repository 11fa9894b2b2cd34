package com.obnorio.core.biz.service.rmi.report.container.officine;

import java.io.Serializable;

/**
 * Cachet de l'officine appliqué sur un rapport. Transmis avec ParamsReport par RMI.
 */
public class CachetOfficine implements Serializable {

    private static final long serialVersionUID = 1L;
}
