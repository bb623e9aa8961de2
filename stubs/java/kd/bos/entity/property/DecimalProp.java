package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * Stand-in for the host platform's DecimalProp: a decimal field with its scale and the property (e.g. a currency)
 * that controls its precision.
 */
public class DecimalProp extends DynamicSimpleProperty {

    private final int scale;
    private final String controlPropName;

    public DecimalProp(String name, String alias, LocaleString displayName, int scale, String controlPropName) {
        super(name, alias, displayName, BigDecimal.class);
        this.scale = scale;
        this.controlPropName = controlPropName;
    }

    public int getScale() {
        return scale;
    }

    public String getControlPropName() {
        return controlPropName;
    }
}
