package kd.bos.entity.property;

import java.text.SimpleDateFormat;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's DateProp: a date field (no time of day).
 */
public class DateProp extends DateTimeProp {

    public DateProp(String name, String alias, LocaleString displayName) {
        super(name, alias, displayName);
    }

    @Override
    public SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
