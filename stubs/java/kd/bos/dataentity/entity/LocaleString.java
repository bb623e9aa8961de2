package kd.bos.dataentity.entity;

import java.util.Map;

import kd.bos.lang.Lang;

/**
 * Stand-in for the host platform's LocaleString: a text per language (key like "zh_CN"); the current language
 * comes from the request context.
 */
public class LocaleString extends java.util.HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_LANG = "zh_CN";

    public LocaleString() {
    }

    /** a text in the current language */
    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString value = new LocaleString();
        value.putAll(map);
        return value;
    }

    /** the text of the current language, else Chinese, else any; null when there is none */
    public String getLocaleValue() {
        String value = get(Lang.get().toString());
        if (value == null) {
            value = get(DEFAULT_LANG);
        }
        if (value == null && !super.isEmpty()) {
            for (String v : values()) {
                if (v != null) {
                    return v;
                }
            }
        }
        return value;
    }

    public void setLocaleValue(String value) {
        put(Lang.get().toString(), value);
    }

    public void setItem(String lang, String value) {
        put(lang, value);
    }

    /** true when no language has a non-empty text */
    @Override
    public boolean isEmpty() {
        for (String v : values()) {
            if (v != null && !v.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
