/*
 * Holds the status of the action reported by the terminal, resolved through TypeStatutAction from
 * its two-character code. The code is written as the tag value and the label is shown as the
 * printable value.
 */
package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.message.tags.types.TypeStatutAction;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;

public class TagStatutAction extends AbstractTagCaisse {

    private TypeStatutAction typeStatutAction;

    /**
     * An unknown code such as "00" fails here with IllegalArgumentException from
     * TypeStatutAction.of.
     */
    public TagStatutAction(final String value) {
        this.typeStatutAction = TypeStatutAction.of(value);
    }

    @Override
    public TypeTag getType() {

        return TypeTag.STATUT_ACTION;
    }

    @Override
    public String getValue() {

        return typeStatutAction.getCode();
    }

    @Override
    public String getPrintableValue() {

        return typeStatutAction.getLibelle();
    }

    public TypeStatutAction getTypeStatutAction() {

        return typeStatutAction;
    }
}
