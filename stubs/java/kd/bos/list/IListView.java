package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/**
 * Stand-in for the host platform's IListView: a list page over the rows of an entity.
 */
public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    /** reads the rows again */
    void refresh();

    void clearSelection();
}
