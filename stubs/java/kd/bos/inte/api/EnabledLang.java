package kd.bos.inte.api;

/**
 * Stand-in for the host platform's EnabledLang: a language enabled for multi-language texts, by its
 * number (like "zh_CN") and name.
 */
public interface EnabledLang {

    String getNumber();

    String getName();
}
