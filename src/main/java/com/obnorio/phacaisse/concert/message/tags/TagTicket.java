/*
 * Parses the content of a ZT ticket tag into its two sub-tags: the ticket-management tag and the
 * ticket-data tag. It keeps both for callers to read through the getters. The printable value and
 * the value are fixed text and do not reflect the parsed content.
 */
package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.message.response.ProtocoleCaisseDecoder;
import com.obnorio.phacaisse.concert.message.tags.types.TagDonneesTicket;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTicket;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class TagTicket extends AbstractTagCaisse {

    private TagGestionTicket tagGestionTicket;
    private TagDonneesTicket tagDonneesTicket;

    public TagTicket(final String data) {

        // The content is turned back into the bytes it was decoded from, so the response decoder
        // can split it into sub-tags.
        List<String> extractedTags = ProtocoleCaisseDecoder.extractTagsFromResponse(data.getBytes(StandardCharsets.ISO_8859_1));

        // The ticket content must hold exactly two sub-tags; any other count means it could not be
        // split as expected.
        if (extractedTags.size() != 2) {
            throw new IllegalArgumentException("Le contenu du tag ZT (Ticket) n'a pas pu être dechiffré.");
        }

        // Each extracted sub-tag begins with a five-character header, the two-letter code and the
        // three-digit size, so substring(5) leaves the content. For example, "CK003100" gives
        // "100", which is CLIENT.
        tagGestionTicket = new TagGestionTicket(TypeTicket.of(extractedTags.get(0).substring(5)));
        tagDonneesTicket = new TagDonneesTicket(extractedTags.get(1).substring(5));
    }

    @Override
    public TypeTag getType() {

        return TypeTag.TICKET;
    }

    public TagGestionTicket getTagGestionTicket() {

        return tagGestionTicket;
    }

    public TagDonneesTicket getTagDonneesTicket() {

        return tagDonneesTicket;
    }

    @Override
    public String getPrintableValue() {

        return "Donnees ticket";
    }

    @Override
    public String getValue() {

        return "Valeur ticket";
    }
}
