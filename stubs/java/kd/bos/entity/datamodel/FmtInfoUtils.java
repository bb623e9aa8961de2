package kd.bos.entity.datamodel;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.lang.Lang;

/**
 * Stand-in for the host platform's FmtInfoUtils: number formats of the main currency, here the currency
 * of the current language's country (its minor-unit digits give the amount and price precision).
 */
public class FmtInfoUtils {

    private FmtInfoUtils() {
    }

    /**
     * 本位币格式：ap 金额精度，pp 单价精度
     */
    public static Map<String, Object> getMainCurrencyFmt() {
        String[] parts = Lang.get().toString().split("_");
        Currency currency = Currency.getInstance(new Locale(parts[0], parts.length > 1 ? parts[1] : ""));
        int digits = Math.max(currency.getDefaultFractionDigits(), 0);
        Map<String, Object> fmt = new HashMap<>(4);
        fmt.put("ap", digits);
        fmt.put("pp", digits);
        return fmt;
    }
}
