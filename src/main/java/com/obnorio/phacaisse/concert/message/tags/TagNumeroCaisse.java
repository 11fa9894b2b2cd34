/*
 * Fixed cash-register number tag. Its value and printable value are both "01", so format produces
 * "CA00201" from the NUMERO_CAISSE code and size 2.
 */
package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;

public class TagNumeroCaisse extends AbstractTagCaisse {

    @Override
    public TypeTag getType() {

        return TypeTag.NUMERO_CAISSE;
    }

    @Override
    public String getPrintableValue() {

        return getValue();
    }

    @Override
    public String getValue() {

        return "01";
    }
}
