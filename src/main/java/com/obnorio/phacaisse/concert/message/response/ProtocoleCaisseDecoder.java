package com.obnorio.phacaisse.concert.message.response;

import com.obnorio.phacaisse.concert.message.tags.AbstractTagCaisse;
import com.obnorio.phacaisse.concert.message.tags.TagComplementStatutAction;
import com.obnorio.phacaisse.concert.message.tags.TagStatutAction;
import com.obnorio.phacaisse.concert.message.tags.TagTicket;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;
import com.obnorio.phacaisse.concert.message.util.IntegrityUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocoleCaisseDecoder {

    /**
     * Two uppercase letters followed by one or more digits, for example "AB012".
     */
    public static final String REGEX_FORMAT_TAG = "[A-Z]{2}\\d+";
    private static final Logger log = LoggerFactory.getLogger(ProtocoleCaisseDecoder.class);

    /**
     * Decoder spécifiquement pour les tags
     *
     * @param response réponse du TPE 
     * @return liste de toutes les informations correspondant aux tags
     */
    public List<String> decode(byte[] response) {
        // Tags that fail integrity or have an unknown type are already dropped here.
        List<AbstractTagCaisse> tags = getTagsFromResponse(response);

        return tags.stream()
                .map(AbstractTagCaisse::getPrintableInfos)
                .collect(Collectors.toList());
    }

    /**
     * Journaliser toutes les infos correspondant aux tags
     *
     * @param response réponse du TPE
     */
    public void printTags(byte[] response) {
        // Logs one info line per recognised tag.
        decode(response).forEach(log::info);
    }

    /**
     * Decode une réponse du TPE
     *
     * @param response réponse du TPE
     * @return le tag contenant le statut (null si introuvable)
     */
    public TagStatutAction decodeStatutAction(byte[] response) {
        // Each decode call re-parses the whole response.
        List<AbstractTagCaisse> tags = this.getTagsFromResponse(response);
        return extractTagByType(tags, TagStatutAction.class);
    }

    /**
     * Decode une réponse du pinpad
     *
     * @param response réponse du TPE
     * @return le tag contenant le complément statut action (null si introuvable)
     */
    public TagComplementStatutAction decodeComplementStatutAction(byte[] response) {
        List<AbstractTagCaisse> tags = this.getTagsFromResponse(response);
        return extractTagByType(tags, TagComplementStatutAction.class);
    }

    /**
     * Decode une réponse du pinpad
     *
     * @param response réponse du pinpad
     * @return le ticket s'il existe, sinon null
     */
    public TagTicket decodeTicket(byte[] response) {
        List<AbstractTagCaisse> tags = this.getTagsFromResponse(response);
        return extractTagByType(tags, TagTicket.class);
    }

    /**
     * Retourner tous les tags dans une liste correspondant à la classe donnée
     *
     * @param tags     liste des tags
     * @param tagClass la classe du tag
     * @param <T>      le type du 'sous_tag'
     * @return la liste des tags ayant la classe spécifié, si aucun tag ne correspond, la liste est vide.
     */
    public <T extends AbstractTagCaisse> List<T> extractTagsByType(List<AbstractTagCaisse> tags, Class<T> tagClass) {
        return extractTagsByType(tags, tagClass, false);
    }

    /**
     * Retourner le tag correspondant à la classe donnée
     *
     * @param tags     liste des tags
     * @param tagClass la classe du tag
     * @param <T>      le type du 'sous_tag'
     * @return le tag ayant la classe spécifié, si aucun tag ne correspond, null est retourné.
     */
    public <T extends AbstractTagCaisse> T extractTagByType(List<AbstractTagCaisse> tags, Class<T> tagClass) {
        // The one-element list may hold null; isInstance drops it, so a miss returns null.
        List<T> ts = extractTagsByType(tags, tagClass, true);
        return ts.stream().filter(tagClass::isInstance).findFirst().orElse(null);
    }

    /**
     * Retourner tous les tags dans une liste correspondant à la classe donnée
     *
     * @param tags      liste des tags
     * @param tagClass  la classe du tag
     * @param matchOnce seulement l'occurence n°1
     * @param <T>       le type du 'sous_tag'
     * @return la liste des tags ayant la classe spécifié, si aucun tag ne correspond, la liste est vide, ou bien si 'matchOnce == true' la liste contient toujours un seul élément, null si aucun tag ne correspond.
     */
    private <T extends AbstractTagCaisse> List<T> extractTagsByType(List<AbstractTagCaisse> tags, Class<T> tagClass, boolean matchOnce) {
        Stream<AbstractTagCaisse> stream = tags.stream().filter(tagClass::isInstance);
        if (matchOnce) {
            return Collections.singletonList(tagClass.cast(stream.findFirst().orElse(null)));
        }
        return stream.map(tagClass::cast).collect(Collectors.toList());
    }

    /**
     * Extraire la liste des objets dérivant de AbstractTagCaisse
     *
     * @param response réponse du pinpad
     * @return la liste des tags sous forme d'objets AbstractTagCaisse
     */
    public List<AbstractTagCaisse> getTagsFromResponse(byte[] response) {
        // A tag failing integrity is dropped here, so the throw in buildTagCaisseFromChaine is
        // never reached from this path.
        return extractTagsFromResponse(response).stream()
                .filter(IntegrityUtils::checkTagIntegrity)
                .map(this::buildTagCaisseFromChaine)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Extraire la liste des tags sous forme de String
     *
     * @param response réponse du pinpad
     * @return la liste des tags sous forme de String
     */
    public static List<String> extractTagsFromResponse(byte[] response) {
        List<String> tags = new ArrayList<>();
        // Tag lengths count bytes: ISO-8859-1 gives one char per byte, so offsets match the raw
        // byte count and no byte is replaced.
        String data = new String(response, StandardCharsets.ISO_8859_1);
        int startTagIndex = 0;
        try {
            // Each tag is a two-char type, a three-digit decimal length, then that many value
            // chars. Example: "AB005hello" gives type AB, length 5 and value hello.
            while (startTagIndex < data.length()) {
                int endTagIndex;

                String type = data.substring(startTagIndex, startTagIndex + 2);
                startTagIndex += 2;

                String taille = data.substring(startTagIndex, startTagIndex + 3);
                startTagIndex += 3;

                // A non-numeric length becomes an IllegalArgumentException. A length running past
                // the end throws StringIndexOutOfBoundsException, which is not caught here.
                endTagIndex = startTagIndex + Integer.parseInt(taille);
                String valeur = data.substring(startTagIndex, endTagIndex);

                // Kept with its header so that checkTagIntegrity and buildTagCaisseFromChaine can
                // parse it again.
                tags.add(type + taille + valeur);
                startTagIndex = endTagIndex;
            }
        } catch (NumberFormatException e) {
            // The NumberFormatException is not kept as the cause.
            throw new IllegalArgumentException("La reponse du terminal n'a pas pu etre decryptee");
        }
        return tags;
    }

    /**
     * Extraire un objet dérivant de AbstractTagCaisse d'une chaine correspondant au tag
     *
     * @param chaine le tag sous forme de String
     * @return un objet dérivant de AbstractTagCaisse ou null si rien ne correspond
     */
    AbstractTagCaisse buildTagCaisseFromChaine(String chaine) {
        // Malformed input throws; null is only returned for a well-formed tag whose type is
        // unknown.
        if (chaine == null || !IntegrityUtils.checkTagIntegrity(chaine)) {
            throw new IllegalArgumentException("Impossible de construire un tag caisse avec la chaine : " + chaine);
        }

        String type = chaine.substring(0, 2);
        // Skips the two-char type and the three-char length; the value is the rest of the string.
        String valeur = chaine.substring(5);
        TypeTag typeTag = TypeTag.of(type);

        return typeTag != null ? typeTag.createTagCaisse(valeur) : null;
    }

}
