package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the host platform's FilterField: a field a filter row may name, resolved against an
 * entity: its property and the full name a QFilter reaches it by ("entryentity.qty", "creator.name").
 */
public class FilterField {

    private final IDataEntityProperty property;

    private final String fullName;

    FilterField(IDataEntityProperty property, String fullName) {
        this.property = property;
        this.fullName = fullName;
    }

    IDataEntityProperty getProperty() {
        return property;
    }

    String getFullName() {
        return fullName;
    }
}
