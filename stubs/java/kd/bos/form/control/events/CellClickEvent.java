package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Stand-in for the host platform's CellClickEvent: a click on a cell of an entry grid (its field).
 */
public class CellClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String fieldKey;

    public CellClickEvent(Object source, String fieldKey) {
        super(source);
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
