/*
 * A currency tag that always encodes the EURO entry of TypeDevise: that entry's value is what
 * format writes under the CE code, and its label is the printable value.
 */
package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.message.tags.types.TypeDevise;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;

public class TagCodeDevise extends AbstractTagCaisse {

    @Override
    public TypeTag getType() {

        return TypeTag.DEVISE;
    }

    @Override
    public String getValue() {

        return TypeDevise.EURO.getValue();
    }

    @Override
    public String getPrintableValue() {

        return TypeDevise.EURO.getLibelle();
    }
}
