/*
 * Fixed protocol-version tag. The wire value "0320" fills the four characters VERSION_PROTOCOLE
 * declares, giving "CZ0040320", while the printable form reads "Version 3.20".
 */
package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;

public class TagVersionProtocole extends AbstractTagCaisse {

    @Override
    public TypeTag getType() {

        return TypeTag.VERSION_PROTOCOLE;
    }

    @Override
    public String getPrintableValue() {

        return "Version 3.20";
    }

    @Override
    public String getValue() {

        return "0320";
    }

}
