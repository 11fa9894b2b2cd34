/*
 * Fixed-value tag under the IPC type; its printable value is the raw value itself.
 */
package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;

public class TagIdentifiantProtocoleCaisse extends AbstractTagCaisse {

    @Override
    public TypeTag getType() {

        return TypeTag.IPC;
    }
    
    @Override
    public String getPrintableValue() {

        return getValue();
    }    
    
    /**
     * Twelve characters, the size IPC declares, so format writes CJ012 before it.
     */
    @Override
    public String getValue() {

        return "330403561137";
    }
}
