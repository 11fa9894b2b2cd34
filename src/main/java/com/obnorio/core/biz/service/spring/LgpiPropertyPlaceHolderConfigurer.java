package com.obnorio.core.biz.service.spring;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.util.StringUtils;

public class LgpiPropertyPlaceHolderConfigurer extends PropertyPlaceholderConfigurer {

    public static final String PROP_SERVER = "server";
    public static final String PROP_USERNAME = "user.name";
    public static final String DEFAULT_PROPERTIES_FILENAME = "serveur.properties";
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String urlPrefix = "http://";
    private String urlPathBase = "erp/executable/";
    private String urlPathRelatif = "config/";
    /**
     * This flag is set only by the overriding setters. While it is false, loadProperties searches
     * for serveur.properties itself.
     */
    private boolean bypassDefaultLocation = false;

    private static final String ERP_JDBC_URL = "url.sp";
    private static final String ERP_JDBC_URL_WALLET = "url.sp.wallet";
    private static final String CLICKADOC_JDBC_URL = "url.sp.ck";
    private static final String CLICKADOC_PACKAGE = "pck.ck";
    private static final String CLICKADOC_PACKAGE_CIP13 = "pck.ckcip13";
    private static final String ERP_JDBC_PROTOCOL = "jdbc:oracle:thin";
    private static final String ERP_JDBC_DEFAULT_SID = "PHAL1";
    private static final String ERP_JDBC_DEFAULT_PORT = "1521";
    private static final String DEFAULT_PACKAGE_CLICKADOC = "OBNORIO";
    private static final String DEFAULT_PACKAGE_CLICKADOC_CIP13 = "OBNORIO_CIP13";

    /**
     * Returns null when "server" is unset. Concatenation then writes "null" into the built URLs
     * and into the default JDBC URLs.
     */
    public String getServer() {
        return super.resolveSystemProperty(PROP_SERVER);
    }

    public String getUserName() {
        return super.resolveSystemProperty(PROP_USERNAME);
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public String getUrlPathBase() {
        return urlPathBase;
    }

    public String getUrlPathRelatif() {
        return urlPathRelatif;
    }

    @Override
    protected void loadProperties(final Properties props) throws IOException {

        UrlResource serverUrlResource;

        if (bypassDefaultLocation) {
            logger.warn("Attention, la configuration chargée n'est pas la configuration de production : une Location spécifique"
                    + " a été renseignée dans le LgpiPropertyPlaceHolder de l'ApplicationContext");
        } else {
            // recherche du fichier serveur.properties
            serverUrlResource = findUrlResource(DEFAULT_PROPERTIES_FILENAME);

            if (serverUrlResource == null) {
                // The message records whether "server" was set, to help tell a missing property
                // from a missing file.
                String log = getServer() == null
                        ? "Impossible de charger le fichier "
                        + DEFAULT_PROPERTIES_FILENAME
                        + " : il n'a pas été trouvé car la property 'server' n'a pas été spécifiée"
                        : "Impossible de charger le fichier "
                        + DEFAULT_PROPERTIES_FILENAME
                        + " : il n'a pas été trouvé mais la property '"
                        + getServer()
                        + "' est spécifiée.";

                throw new FileNotFoundException(log);
            } else {
                // This calls the superclass setter, not this class's override, so the bypass flag
                // stays false.
                super.setLocation(serverUrlResource);
            }
        }

        // This reads whatever locations are now set. It must run before the defaults below, so
        // that only keys missing from the files get filled.
        super.loadProperties(props);

        if (!props.containsKey(ERP_JDBC_URL)) {
            // Example: with server "srv1" and no url.sp key, the value is
            // "jdbc:oracle:thin:@srv1:1521:PHAL1".
            props.put(ERP_JDBC_URL, ERP_JDBC_PROTOCOL + ":@" + getServer() + ":" + ERP_JDBC_DEFAULT_PORT + ":" + ERP_JDBC_DEFAULT_SID);
        }

        if (!props.containsKey(ERP_JDBC_URL_WALLET)) {
            // The wallet URL defaults to the same string as url.sp, not to the final url.sp value.
            props.put(ERP_JDBC_URL_WALLET, ERP_JDBC_PROTOCOL + ":@" + getServer() + ":" + ERP_JDBC_DEFAULT_PORT + ":" + ERP_JDBC_DEFAULT_SID);
        }

        if (!props.containsKey(CLICKADOC_JDBC_URL)) {
            // url.sp is always present by this point, so the ck URL defaults to the ERP database
            // URL.
            props.put(CLICKADOC_JDBC_URL, props.get(ERP_JDBC_URL));
        }

        if (!props.containsKey(CLICKADOC_PACKAGE)) {
            props.put(CLICKADOC_PACKAGE, DEFAULT_PACKAGE_CLICKADOC);
        }

        if (!props.containsKey(CLICKADOC_PACKAGE_CIP13)) {
            props.put(CLICKADOC_PACKAGE_CIP13, DEFAULT_PACKAGE_CLICKADOC_CIP13);
        }
    }

    /**
     * Permet de contourner le chargement du fichier serveur.properties.
     *
     * @param location la Location vers la ressource à charger préalablement à l'initialisation.
     */
    @Override
    public void setLocation(final Resource location) {
        bypassDefaultLocation = true;
        super.setLocation(location);
    }

    /**
     * Permet de contourner le chargement du fichier serveur.properties, sauf si la liste est vide.
     *
     * @param locations la Liste des Location vers la ressource à charger préalablement à l'initialisation.
     */
    @Override
    public void setLocations(final Resource[] locations) {

        // An empty array leaves the flag false and sets no locations, so the default HTTP search
        // still runs.
        if (locations.length == 0) {
            logger.warn("La liste de la property 'locations' est vide : la recherche par défaut sera effectuée");
        } else {
            bypassDefaultLocation = true;
            super.setLocations(locations);
        }
    }

    /**
     * @param nomFichier
     *
     * @return URL du fichier demandé
     */
    private UrlResource findUrlResource(final String nomFichier) {

        String urlString;
        UrlResource res;

        // hasText rejects null, empty and whitespace-only names.
        if (!StringUtils.hasText(nomFichier)) {
            logger.warn("Le paramètre resourceName ne peut être vide");
            return null;
        }

        try {

            // recherche dans le repE executable
            urlString = getURLBase() + nomFichier;

            res = new UrlResource(urlString);

            // exists() checks the URL. A miss here is only logged, and the search continues in the
            // config/ folder.
            if (res.exists()) {
                // il a été trouvé à l'emplacement attendu !
                return res;
            } else {
                //sinon on regarde plus bas
                logger
                        .warn("La ressource " + nomFichier
                                + " n'a pas été trouvée sur le serveur " + urlString
                                + ".On tente ailleurs.");
            }

        } catch (MalformedURLException ex) {
            // A malformed base URL aborts bean initialisation instead of trying the second
            // location.
            throw new BeanInitializationException("URL de recherche du fichier " + nomFichier
                    + " mal formée : URLBase=" + getURLBase(), ex);
        }

        try {
            // recherche dans le repE config
            urlString = getURLConfig() + nomFichier;

            res = new UrlResource(urlString);

            if (res.exists()) {
                // il a été trouvé à l'emplacement attendu !
                return res;
            } else {
                logger.warn("La ressource " + nomFichier
                        + " n'a pas été trouvée sur le serveur " + urlString);
                // Returning null makes loadProperties throw FileNotFoundException.
                return null;
            }

        } catch (MalformedURLException ex) {
            throw new BeanInitializationException("URL de recherche du fichier " + nomFichier
                    + " mal formée : URLConfig=" + getURLConfig(), ex);

        }
    }

    protected String getURLServer() {
        return getUrlPrefix() + getServer() + "/";
    }

    protected String getURLBase() {
        return getURLServer() + getUrlPathBase();
    }

    protected String getURLConfig() {
        return getURLBase() + getUrlPathRelatif();
    }

}
