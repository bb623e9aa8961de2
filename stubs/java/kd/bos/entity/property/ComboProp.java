package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.ValueMapItem;

/**
 * Stand-in for the host platform's ComboProp: a text field whose values come from a list of items.
 */
public class ComboProp extends DynamicSimpleProperty {

    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, String alias, LocaleString displayName, List<ValueMapItem> comboItems) {
        super(name, alias, displayName, String.class);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
