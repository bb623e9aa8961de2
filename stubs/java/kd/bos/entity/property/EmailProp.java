package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's EmailProp: an e-mail address field.
 */
public class EmailProp extends TextProp {

    public EmailProp(String name, String alias, LocaleString displayName) {
        super(name, alias, displayName);
    }
}
