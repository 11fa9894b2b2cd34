package com.obnorio.phacaisse.concert.message.command;

import com.obnorio.phacaisse.concert.exception.TagFormatException;
import com.obnorio.phacaisse.concert.message.tags.AbstractTagCaisse;
import com.obnorio.phacaisse.concert.message.tags.TagIdentifiantProtocoleCaisse;
import com.obnorio.phacaisse.concert.message.tags.TagNumeroCaisse;
import com.obnorio.phacaisse.concert.message.tags.TagVersionProtocole;
import com.obnorio.phacaisse.concert.message.util.IntegrityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe mère des commandes envoyées au Pin Pad.
 */
public class Command {

    /**
     * Les tags devant être envoyés au Pinpad.
     */
    protected List<AbstractTagCaisse> tags;

    /**
     * Constructeur de la classe Command.
     */
    public Command() {
        // Every command starts with protocol version, protocol identifier and till number, in that
        // order; subclasses append their tags after these.
        this.tags = new ArrayList<>();
        this.tags.add(new TagVersionProtocole());
        this.tags.add(new TagIdentifiantProtocoleCaisse());
        this.tags.add(new TagNumeroCaisse());
    }

    /**
     * Prends les données et les formate pour les envoyer au pinpad
     *
     * @return la chaine complète à envoyer au TPE
     */
    public String format() throws TagFormatException {
        // Throws instead of returning a command that fails the integrity check.
        String command = buildCommand();
        if (IntegrityUtils.checkCommandIntegrity(command))
            return command;
        throw new TagFormatException();
    }

    /**
     * Permet de contruire la commande à envoyer au pinpad
     *
     * @return la chaine complète à envoyer au TPE
     */
    private String buildCommand() throws TagFormatException {
        // Concatenates the tag encodings in list order with no separator; a tag's format error
        // propagates.
        StringBuilder formattedCommand = new StringBuilder();

        for (AbstractTagCaisse tag : tags)
            formattedCommand.append(tag.format());

        return formattedCommand.toString();


    }


}
