/*
 * Encodes an amount in cents as a tag whose declared size follows the length of the amount's text.
 */
package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;

public class TagMontant extends AbstractTagCaisse {

    private final String montantCentimes;

    /**
     * Pads to at least three digits: 7 becomes "007" and 1250 stays "1250".
     */
    public TagMontant(int montantCentimes) {

        this.montantCentimes = String.format("%03d", montantCentimes);
    }

    @Override
    public TypeTag getType() {

        TypeTag type = TypeTag.MONTANT;

        // The MONTANT constant is shared, so its size is set to this amount's length each time,
        // for example 4 for "1250", giving "CB0041250".
        type.setTaille(montantCentimes.length());

        return type;
    }

    @Override
    public String getValue() {

        return this.montantCentimes.replaceAll("\\D", "");
    }

    @Override
    public String getPrintableValue() {

        return montantCentimes;
    }

}
