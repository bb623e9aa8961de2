package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * Stand-in for the host platform's DataEntityPropertyCollection: the properties of a type, in order.
 */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    /** the property of that name, null when there is none */
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * @param onlyDbProperty only stored properties (every property of the stand-in is stored)
     */
    public List<ISimpleProperty> getSimpleProperties(boolean onlyDbProperty) {
        List<ISimpleProperty> result = new ArrayList<>();
        for (IDataEntityProperty property : this) {
            if (property instanceof ISimpleProperty) {
                result.add((ISimpleProperty) property);
            }
        }
        return result;
    }

    /**
     * @param onlyDbProperty only stored properties (every property of the stand-in is stored)
     */
    public List<IComplexProperty> getComplexProperties(boolean onlyDbProperty) {
        List<IComplexProperty> result = new ArrayList<>();
        for (IDataEntityProperty property : this) {
            if (property instanceof IComplexProperty) {
                result.add((IComplexProperty) property);
            }
        }
        return result;
    }
}
