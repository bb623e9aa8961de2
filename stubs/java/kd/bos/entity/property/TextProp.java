package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * Stand-in for the host platform's TextProp: a text field.
 */
public class TextProp extends DynamicSimpleProperty {

    public TextProp(String name, String alias, LocaleString displayName) {
        super(name, alias, displayName, String.class);
    }
}
