package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's TelephoneProp: a telephone number field.
 */
public class TelephoneProp extends TextProp {

    public TelephoneProp(String name, String alias, LocaleString displayName) {
        super(name, alias, displayName);
    }
}
