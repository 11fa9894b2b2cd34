package com.obnorio.core.biz.service.rmi.report;

import com.obnorio.core.biz.service.IServiceDistant;

import java.util.List;

/**
 * Description d'un service d'impression. Ce service accepte des données au format XML (qui contiennent les
 * données à afficher ou à imprimer) ainsi qu'une description des paramètres du rapport à produire. Le service
 * accepte ainsi d'imprimer des documents au format PDF et/ou XLS.
 *
 */
public interface IReportService extends IServiceDistant {

    /**
     * Declared separately from the print methods. The contract only states that a setup failure
     * surfaces as ReportException. dispose() is the matching release step.
     */
    void init() throws ReportException;
    /**
     * <br>Libérer les ressources.</br>
     */
    void dispose();
    /**
     * <br>Imprimer et/ou enregistrer dans un fichier aux format PDF une description de rapport le tout étant placé sur un cachet d'officine personnalisée.</br> <br>Les paramètres du rapport XML qui doivent être placés de la sorte :</br>
     * <pre>
     * <code>
     * &lt;paramsReport&gt;
     * &lt;rapportName&gt;
     * NOM DE VOTRE DOCUMENT AU FORMAT 'jasper'
     * &lt;/rapportName&gt;
     * &lt;parametres&gt;
     * &lt;entry&gt;
     * &lt;java.lang.String&gt;
     * NOM DE LA PROPRIETE
     * &lt;/java.lang.String&gt;
     * &lt;java.lang.String&gt;
     * VALEUR DE LA PROPRIETE (QUELQUE SOIT LE TYPE)
     * &lt;/java.lang.String&gt;
     * &lt;/entry&gt;
     * &lt;/parametres&gt;
     * &lt;cachet&gt;
     * &Eacute;CRIRE UNE ADRESSE ICI
     * &lt;/cachet&gt;
     * &lt;/paramsReport&gt;
     *
     * </code></pre>
     * @param params Description du rapport au format PDF.
     * @return Le fichier au format PDF produit par le service.
     * @throws ReportException En cas d'erreurs durant le traitement.
     */
    IReportResult printPDF(ParamsReport params) throws ReportException;

    /**
     * <br>Imprimer et/ou enregistrer dans un fichier aux format PDF une description de rapport.</br> <br>Les paramètres du rapport XML qui doivent être placés de la sorte :</br>
     * <pre>
     * <code>
     * &lt;printAs&gt;PDF&lt;/printAs&gt;
     * &lt;paramsReport&gt;
     * &lt;rapportName&gt;
     * NOM DE VOTRE DOCUMENT AU FORMAT 'jasper'
     * &lt;/rapportName&gt;
     * &lt;parametres&gt;
     * &lt;entry&gt;
     * &lt;java.lang.String&gt;
     * NOM DE LA PROPRIETE
     * &lt;/java.lang.String&gt;
     * &lt;java.lang.String&gt;
     * VALEUR DE LA PROPRIETE (QUELQUE SOIT LE TYPE)
     * &lt;/java.lang.String&gt;
     * &lt;/entry&gt;
     * &lt;/parametres&gt;
     * &lt;/paramsReport&gt;
     *
     * </code></pre>
     * @param reportDescription Données au format XML et paramètrage du rapport
     * @throws ReportException En cas d'erreurs durant le traitement.
     */
    IReportResult printPDF(ReportDescription reportDescription) throws ReportException;

    /**
     * <br>Imprimer et/ou enregistrer dans un fichier aux format PDF une description de rapport dont les données sont dans un fichier XML.</br>
     *
     * <br>Les paramètres du rapport XML qui doivent être placés de la sorte :</br>
     * <pre>
     * <code>
     * &lt;paramsReport&gt;
     * &lt;rapportName&gt;
     * NOM DE VOTRE DOCUMENT AU FORMAT 'jasper'
     * &lt;/rapportName&gt;
     * &lt;parametres&gt;
     * &lt;entry&gt;
     * &lt;java.lang.String&gt;
     * NOM DE LA PROPRIETE
     * &lt;/java.lang.String&gt;
     * &lt;java.lang.String&gt;
     * VALEUR DE LA PROPRIETE (QUELQUE SOIT LE TYPE)
     * &lt;/java.lang.String&gt;
     * &lt;/entry&gt;
     * &lt;/parametres&gt;
     * &lt;/paramsReport&gt;
     *
     * </code></pre>
     *
     * @param reportDescription Données au format XML et paramètrage du rapport
     * @param repertoireSortie Répertoire de sortie
     * @throws ReportException En cas d'erreurs durant le traitement.
     */
    IReportResult printPDF(ReportDescription reportDescription, String repertoireSortie)
            throws ReportException;

    /**
     * Variant that adds an output file name and an export name. pdfFileName is typed Object, so
     * the compiler accepts any value here. Calls that pass a String literal as the third argument
     * with three String-compatible arguments in total resolve to the String overload below, not
     * this one.
     */
    IReportResult printPDF(ReportDescription reportDescription, String repertoireSortie, Object pdfFileName,
            String nameForExport) throws ReportException;

    /**
     * Same as the previous overload without pdfFileName. With exactly three arguments whose third
     * is a String, this overload is chosen.
     */
    IReportResult printPDF(ReportDescription reportDescription, String repertoireSortie, String nameForExport)
            throws ReportException;

    /**
     * Takes a whole list of descriptions and returns a single IReportResult for it, not one per
     * element. The list order is the only ordering the caller controls. An empty or null list gets
     * no special handling at this level.
     */
    IReportResult printPDFForMerge(List<ReportDescription> listReportDescription, String repertoireSortie)
            throws ReportException;

    /**
     * Same as the list variant above, without an output directory.
     */
    IReportResult printPDFForMerge(List<ReportDescription> listReportDescription) throws ReportException;

    /**
     * <br>Imprimer et/ou enregistrer dans un fichier aux format EXCEL une description de rapport.</br> <br>Les paramètres du rapport XML qui doivent être placés de la sorte :</br>
     * <pre>
     * <code>
     * &lt;paramsReport&gt;
     * &lt;rapportName&gt;
     * NOM DE VOTRE DOCUMENT AU FORMAT 'jasper'
     * &lt;/rapportName&gt;
     * &lt;parametres&gt;
     * &lt;entry&gt;
     * &lt;java.lang.String&gt;
     * NOM DE LA PROPRIETE
     * &lt;/java.lang.String&gt;
     * &lt;java.lang.String&gt;
     * VALEUR DE LA PROPRIETE (QUELQUE SOIT LE TYPE)
     * &lt;/java.lang.String&gt;
     * &lt;/entry&gt;
     * &lt;/parametres&gt;
     * &lt;/paramsReport&gt;
     *
     * </code></pre>
     *
     * @param paramsReport
     * @throws ReportException En cas d'erreurs durant le traitement.
     */
    IReportResult printExcel(ParamsReport paramsReport) throws ReportException;

    /**
     * <br>Imprimer et/ou enregistrer dans un fichier aux format EXCEL une description de rapport dont les données sont dans un fichier XML.</br>
     *
     * <br>Les paramètres du rapport XML qui doivent être placés de la sorte :</br>
     * <pre>
     * <code>
     * &lt;paramsReport&gt;
     * &lt;rapportName&gt;
     * NOM DE VOTRE DOCUMENT AU FORMAT 'jasper'
     * &lt;/rapportName&gt;
     * &lt;parametres&gt;
     * &lt;entry&gt;
     * &lt;java.lang.String&gt;
     * NOM DE LA PROPRIETE
     * &lt;/java.lang.String&gt;
     * &lt;java.lang.String&gt;
     * VALEUR DE LA PROPRIETE (QUELQUE SOIT LE TYPE)
     * &lt;/java.lang.String&gt;
     * &lt;/entry&gt;
     * &lt;/parametres&gt;
     * &lt;/paramsReport&gt;
     *
     * </code></pre>
     * @param reportDescription Description simplifiée du rapport à imprimer
     * @throws ReportException En cas d'erreurs durant le traitement.
     */
    IReportResult printExcel(ReportDescription reportDescription) throws ReportException;

    /**
     * Imprimer et/ou enregistrer dans un fichier aux format EXCEL une description de rapport dont les données sont dans
     * un fichier XML.
     *
     * @param reportDescription Description simplifiée du rapport à imprimer
     * @param printAs
     * @throws ReportException En cas d'erreurs durant le traitement.
     */
    IReportResult printExcel(ReportDescription reportDescription, String printAs) throws ReportException;
}
