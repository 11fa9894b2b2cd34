package com.obnorio.core.biz.service.rmi.report;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

/**
 * Cette interface décrit le résultat de l'impression d'un rapport.
 */
public interface IReportResult extends Serializable {

    /**
     * Renvoie une <code>java.net.URL</code> correspondant au fichier produit.
     */
    public abstract URL getUrl();

    /**
     * @return le nom du fichier
     */
    public abstract String getName();

    /**
     * @return <code>InputStream</code> vers le fichier ainsi généré
     */
    public abstract InputStream openStream() throws IOException;

}
