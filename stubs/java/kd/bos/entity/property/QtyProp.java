package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's QtyProp: a quantity field (precision from the unit).
 */
public class QtyProp extends DecimalProp {

    public QtyProp(String name, String alias, LocaleString displayName, int scale, String controlPropName) {
        super(name, alias, displayName, scale, controlPropName);
    }
}
