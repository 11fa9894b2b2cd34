package com.obnorio.phacaisse.concert.message.tags;

import com.obnorio.phacaisse.concert.exception.TagFormatException;
import com.obnorio.phacaisse.concert.message.tags.types.TypeTag;
import com.obnorio.phacaisse.concert.message.util.IntegrityUtils;

/**
 * Base of every tag. Its wire form is code, then a three-digit length, then the value, and getType
 * supplies both the code and the length.
 */
public abstract class AbstractTagCaisse {

    /**
     * Throws TagFormatException when IntegrityUtils rejects the built tag, so no unchecked string
     * is returned.
     */
    public String format() throws TagFormatException {

        String tag = buildTag();

        if (!IntegrityUtils.checkTagIntegrity(tag)) {

            throw new TagFormatException();
        }

        return tag;
    }

    public abstract String getValue();
    
    public abstract TypeTag getType();

    public abstract String getPrintableValue();

    private String buildTag() {
        // getType may set the length of a shared TypeTag (TagMontant does), so it is read under
        // the same lock as it is set.
        synchronized (TypeTag.class) {
            TypeTag typeTag = getType();

            // Example: code "CZ", length "004" and value "0320" give "CZ0040320".
            return typeTag.getCode() + typeTag.getTaille() + getValue();
        }
    }

    public String getPrintableInfos() {

        return getType().getLibelle() + " : " + getPrintableValue();
    }
}
