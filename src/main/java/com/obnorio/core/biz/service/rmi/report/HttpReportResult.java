/*
 * Wraps a report file reachable over HTTP. The constructor joins a base URL and a file name into
 * one URL, and every accessor works from that single URL: it returns it, takes its last path
 * segment as the name, or opens a stream to download it.
 */
package com.obnorio.core.biz.service.rmi.report;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Résultat d'impression accessible par HTTP.
 */
public class HttpReportResult implements IReportResult {

    private final URL url;

    /**
     *
     * @param urlBase
     * @param nomFichierPdf
     * @throws MalformedURLException
     */
    public HttpReportResult(final String urlBase, final String nomFichierPdf)
            throws MalformedURLException {
        this.url = new URL(urlBase + "/" + nomFichierPdf);
    }

    /*
     * (non-Javadoc)
     * @see com.obnorio.core.biz.service.rmi.report.IReportResult#getUrl()
     */
    @Override
    public URL getUrl() {
        return this.url;
    }

    /* (non-Javadoc)
     * @see com.obnorio.core.biz.service.rmi.report.IReportResult#getName()
     */
    @Override
    public String getName() {
        return new File(this.url.getFile()).getName();
    }

    /* (non-Javadoc)
     * @see com.obnorio.core.biz.service.rmi.report.IReportResult#openStream()
     */
    @Override
    public InputStream openStream() throws IOException {
        return this.url.openStream();
    }
}
