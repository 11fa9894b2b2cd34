package com.obnorio.core.biz.service.rmi.report;

import com.obnorio.core.biz.service.rmi.report.container.officine.CachetOfficine;
import com.obnorio.core.biz.service.rmi.report.container.officine.CoordonneesDestinataire;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * ParamsReport
 */
public class ParamsReport implements Serializable {

    /**
     * No field is checked or required here. Every field can stay null until a setter or
     * constructor fills it.
     */
    private String reportName;
    private String title;
    /**
     * cachet officine à appliquer.
     */
    private CachetOfficine cachet;
    /**
     * Propriétés du rapport.
     */
    private Map<String, Serializable> properties;
    private CoordonneesDestinataire coordonneesDestinataire;

    public ParamsReport() {
        super();
    }

    /**
     * @param reportName the name of the report to generate
     */
    public ParamsReport(final String reportName) {
        this();
        this.reportName = reportName;
    }

    /**
     * @param reportName the name of the report to generate
     * @param cachet cachet officine à appliquer
     */
    public ParamsReport(final String reportName, final CachetOfficine cachet) {
        this(reportName);
        this.cachet = cachet;
    }

    /**
     * @param cachet cachet officine à appliquer
     * @param properties propriétés du rapport
     */
    public ParamsReport(final String reportName, final CachetOfficine cachet,
            final Map<String, Serializable> properties) {
        // The map is stored as given, not copied, so later changes made by the caller show
        // through.
        this(reportName, cachet);
        this.properties = properties;
    }

    /**
     * @return the reportName
     */
    public String getReportName() {
        return this.reportName;
    }

    /**
     * @param reportName the reportName to set
     */
    public void setReportName(final String reportName) {
        this.reportName = reportName;
    }

    /**
     * @return the cachet
     */
    public CachetOfficine getCachet() {
        return this.cachet;
    }

    /**
     * @param cachet the cachet to set
     */
    public void setCachet(final CachetOfficine cachet) {
        this.cachet = cachet;
    }

    /**
     * @return the properties
     */
    public Map<String, ? extends Serializable> getParametres() {
        // Returns the stored map itself, or null if none was ever set. The wildcard type keeps
        // callers from putting values through this reference.
        return this.properties;
    }

    /**
     * @param properties the properties to set
     */
    public void setProperties(final Map<String, Serializable> properties) {
        this.properties = properties;
    }

    /**
     * Ajout une propriété à la description du rapport.
     *
     * @param key le nom de la propriété
     * @param value la valeur associé
     */
    public void putProperties(final String key, final Serializable value) {

        // The map is created lazily, so it stays null until the first put or set. If setProperties
        // was used, values go into the caller's map.
        if (null == this.properties) {
            this.properties = new HashMap<>();
        }

        // A repeated key replaces the earlier value.
        this.properties.put(key, value);
    }

    public CoordonneesDestinataire getCoordonneesDestinataire() {
        return coordonneesDestinataire;
    }

    public void setCoordonneesDestinataire(CoordonneesDestinataire coordonneesDestinataire) {
        this.coordonneesDestinataire = coordonneesDestinataire;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
