package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;

/**
 * Stand-in for the host platform's InteServiceHelper: the enabled languages are the languages of the
 * platform (Lang), each named in its own language.
 */
public class InteServiceHelper {

    private InteServiceHelper() {
    }

    /**
     * 启用的多语言
     */
    public static List<EnabledLang> getMultiLangEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        for (Lang lang : Lang.values()) {
            String[] parts = lang.toString().split("_");
            Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
            String number = lang.toString();
            String name = locale.getDisplayName(locale);
            langs.add(new EnabledLang() {
                @Override
                public String getNumber() {
                    return number;
                }

                @Override
                public String getName() {
                    return name;
                }
            });
        }
        return langs;
    }
}
