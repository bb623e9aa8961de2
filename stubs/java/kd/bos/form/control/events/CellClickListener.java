package kd.bos.form.control.events;

/**
 * Stand-in for the host platform's CellClickListener.
 */
public interface CellClickListener {

    void cellClick(CellClickEvent e);

    void cellDoubleClick(CellClickEvent e);
}
