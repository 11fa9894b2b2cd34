/*
 * Wraps a TypeActionTransaction under the ACTION type. Its one-character code is the tag value,
 * which matches ACTION's declared size of 1, and its label is the printable value.
 */
package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.message.tags.types.TypeActionTransaction;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;

public class TagTypeActionTransaction extends AbstractTagCaisse {

    private TypeActionTransaction typeActionTransaction;

    /**
     * Takes an already resolved action; TypeTag.ACTION builds it through TypeActionTransaction.of,
     * which throws on unknown codes.
     */
    public TagTypeActionTransaction (final TypeActionTransaction typeActionTransaction) {

        this.typeActionTransaction = typeActionTransaction;
    }

    @Override
    public TypeTag getType() {

        return TypeTag.ACTION;
    }

    @Override
    public String getValue() {

        return typeActionTransaction.getCode();
    }

    @Override
    public String getPrintableValue() {

        return typeActionTransaction.getLibelle();
    }

}
