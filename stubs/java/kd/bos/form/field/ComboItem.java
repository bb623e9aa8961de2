package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's ComboItem: a choice of a combo field (caption and value).
 */
public class ComboItem {

    private LocaleString caption;

    private String value;

    public ComboItem() {
    }

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
