package kd.bos.entity.property;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * Stand-in for the host platform's TimeProp: a time of day field.
 */
public class TimeProp extends DynamicSimpleProperty {

    public TimeProp(String name, String alias, LocaleString displayName) {
        super(name, alias, displayName, Date.class);
    }

    /** the display format of the values (a new instance per call) */
    public SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("HH:mm:ss");
    }
}
