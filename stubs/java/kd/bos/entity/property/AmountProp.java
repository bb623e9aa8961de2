package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's AmountProp: an amount field (precision from the currency).
 */
public class AmountProp extends DecimalProp {

    public AmountProp(String name, String alias, LocaleString displayName, int scale, String controlPropName) {
        super(name, alias, displayName, scale, controlPropName);
    }
}
