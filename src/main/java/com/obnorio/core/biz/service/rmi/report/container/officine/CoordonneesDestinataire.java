package com.obnorio.core.biz.service.rmi.report.container.officine;

import java.io.Serializable;

/**
 * Coordonnées du destinataire d'un rapport. Transmis avec ParamsReport par RMI.
 */
public class CoordonneesDestinataire implements Serializable {

    private static final long serialVersionUID = 1L;
}
