package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's PriceProp: a price field (precision from the currency).
 */
public class PriceProp extends DecimalProp {

    public PriceProp(String name, String alias, LocaleString displayName, int scale, String controlPropName) {
        super(name, alias, displayName, scale, controlPropName);
    }
}
