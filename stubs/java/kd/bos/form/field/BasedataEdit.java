package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * Stand-in for the host platform's BasedataEdit: a basedata field's edit control. Its F7 button
 * ({@link #clickF7}) opens the lookup list of the referenced entity (its own list page when it has one, else a
 * plain list); the row the user picks there becomes the field's value, in the entry row whose F7 was clicked
 * for a field of an entry.
 */
public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    /** the entry row whose F7 the user clicked; -1 for a header field */
    private int row = -1;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /**
     * 用户点击 F7 按钮
     *
     * @return 打开的查找列表
     */
    public ListView clickF7() {
        return clickF7(-1);
    }

    /**
     * 用户点击分录第 row 行中本字段的 F7 按钮；row 为 -1 时是表头字段
     *
     * @return 打开的查找列表
     */
    public ListView clickF7(int row) {
        this.row = row;
        FormView view = (FormView) getView();
        BasedataProp property = (BasedataProp) ((EntityType) view.getModel().getDataEntity().getDynamicObjectType())
                .findProperty(getKey());
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(property.getBaseEntityId());
        parameter.setBillFormId(property.getBaseEntityId());
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(this, getKey()));
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, property, parameter);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(e);
        }
        view.showForm(parameter);
        return (ListView) view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /** the lookup list closed: the row picked becomes the value */
    public void closedCallBack(ClosedCallBackEvent e) {
        ListSelectedRowCollection rows = (ListSelectedRowCollection) e.getReturnData();
        if (rows != null && !rows.isEmpty()) {
            if (row < 0) {
                getView().getModel().setValue(getKey(), rows.get(0).getPrimaryKeyValue());
            } else {
                getView().getModel().setValue(getKey(), rows.get(0).getPrimaryKeyValue(), row);
            }
        }
    }
}
