package com.obnorio.core.biz.service.rmi.report;

import java.io.Serializable;

/**
 * Description d'un rapport : paramètres et sources de données XML.
 */
public class ReportDescription implements Serializable {

    private ParamsReport paramsReport;

    /**
     * One XML data source per element. The no-argument constructor leaves this null.
     */
    private StringBuilder[] xmlDataSources;

    public ReportDescription() {
    }

    /**
     * @param paramsReport
     * @param xmlDataSources
     */
    public ReportDescription(final ParamsReport paramsReport,
            final StringBuilder... xmlDataSources) {
        super();
        this.paramsReport = paramsReport;
        // Calling with no sources stores an empty array, not null. The array is kept as given, not
        // copied.
        this.xmlDataSources = xmlDataSources;
    }

    /**
     * @return the paramsReport
     */
    public ParamsReport getParamsReport() {
        return this.paramsReport;
    }

    /**
     * @param paramsReport the paramsReport to set
     */
    public void setParamsReport(final ParamsReport paramsReport) {
        this.paramsReport = paramsReport;
    }

    /**
     * @return the xmlDataSources
     */
    public StringBuilder[] getXmlDataSources() {
        return this.xmlDataSources;
    }

    /**
     * @param xmlDataSources the xmlDataSources to set
     */
    public void setXmlDataSources(final StringBuilder[] xmlDataSources) {
        this.xmlDataSources = xmlDataSources;
    }
}
