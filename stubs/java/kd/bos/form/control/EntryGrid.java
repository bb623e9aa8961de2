package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.field.FieldEdit;

/**
 * Stand-in for the host platform's EntryGrid: the grid of an entry (its key is the entry's name), with the
 * edit controls of the entry's fields; a user's click on a cell ({@link #cellClick}) reaches its listeners.
 */
public class EntryGrid extends Control {

    private final List<CellClickListener> listeners = new ArrayList<>();

    private final List<FieldEdit> fieldEdits = new ArrayList<>();

    public void addCellClickListener(CellClickListener listener) {
        listeners.add(listener);
    }

    public List<FieldEdit> getFieldEdits() {
        return fieldEdits;
    }

    /** 用户单击（doubleClick 为 true 时双击）第 row 行的单元格；事件只带字段 */
    public void cellClick(String fieldKey, int row, boolean doubleClick) {
        CellClickEvent e = new CellClickEvent(this, fieldKey);
        for (CellClickListener listener : listeners) {
            if (doubleClick) {
                listener.cellDoubleClick(e);
            } else {
                listener.cellClick(e);
            }
        }
    }
}
