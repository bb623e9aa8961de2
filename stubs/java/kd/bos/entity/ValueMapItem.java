package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's ValueMapItem: one item (value and text) of a combo field.
 */
public class ValueMapItem {

    private final String value;
    private final LocaleString name;

    ValueMapItem(String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }
}
