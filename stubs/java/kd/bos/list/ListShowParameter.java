package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Stand-in for the host platform's ListShowParameter: how a list page is opened: the entity it lists
 * (billFormId), its filters, the rows picked at the start, and whether it is a lookup that returns the rows
 * the user picks.
 */
public class ListShowParameter extends FormShowParameter {

    private String billFormId;

    private Object[] selectedRows;

    private boolean showTitle = true;

    private boolean multiSelect;

    private boolean lookUp;

    private boolean mustInput;

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
