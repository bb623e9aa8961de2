/*
 * Helpers of the bill lists of the early-warning pages: whether a list was opened as a lookup (F7),
 * and the data of the list's current row.
 */
package kd.bos.designer.earlywarn.kit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 列表工具
 *
 */
public class BillListKit {

    /**
     * 列表是否以F7（查找）方式打开
     */
    public static boolean isF7Open(BillList billList) {
        FormShowParameter param = billList.getView().getFormShowParameter();
        return param instanceof ListShowParameter && ((ListShowParameter) param).isLookUp();
    }

    /**
     * 加载当前选中行的数据，没有选中行时为 null
     */
    public static DynamicObject getSelectedRow(BillList billList) {
        ListSelectedRow row = billList.getCurrentSelectedRowInfo();
        return row == null ? null : BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), billList.getEntityId());
    }
}
