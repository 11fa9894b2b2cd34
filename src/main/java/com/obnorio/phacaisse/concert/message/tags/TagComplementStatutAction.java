/*
 * Holds the action-status complement reported by the terminal as a TypeComplementStatutAction
 * resolved from its two-character code. The code becomes the tag value and the label becomes the
 * printable value.
 */
package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.message.tags.types.TypeComplementStatutAction;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;

public class TagComplementStatutAction extends AbstractTagCaisse {

    private TypeComplementStatutAction typeComplementStatutAction;

    /**
     * Resolves the code at construction, so a value that matches no entry fails here with
     * IllegalArgumentException.
     */
    public TagComplementStatutAction(final String value) {
        this.typeComplementStatutAction = TypeComplementStatutAction.of(value);
    }

    @Override
    public TypeTag getType() {

        return TypeTag.STATUT_ACTION;
    }

    @Override
    public String getValue() {

        return typeComplementStatutAction.getCode();
    }

    @Override
    public String getPrintableValue() {

        return typeComplementStatutAction.getLibelle();
    }

    public TypeComplementStatutAction getTypeStatutAction() {

        return typeComplementStatutAction;
    }
}
