/*
 * The dialog that creates an early-warn object: number, name, data source and app; on OK the
 * object is stored and its id handed back to the list.
 */
package kd.bos.designer.earlywarn.warn;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/**
 * 新增业务预警对象
 *
 */
public class EarlyWarnNewPlugin extends AbstractFormPlugin {

    /**
     * Form id that show() opens; the field keys below must exist on that form.
     */
    private static final String FORM_NUMBER = "warn_earlywarn_new";

    /**
     * Resource project used with each tip text's resource id.
     */
    private static final String BOS_EARLYWARN = "bos-earlywarn";

    private static final String PARAM_BIZ_APP_ID = "bizAppId";

    private static final String BTN_OK = "btn_ok";

    private static final String NUMBER = "number";

    private static final String NAME = "name";

    private static final String DATA_SOURCE = "data_source";

    private static final String BIZ_APP = "biz_app";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only OK is registered; click() still filters by key.
        addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Unlike the copy dialog, only the app is prefilled; number, name and data source start
        // empty.
        String bizAppId = (String) getView().getFormShowParameter().getCustomParam(PARAM_BIZ_APP_ID);
        // A blank app id leaves the app field empty, so the new object is stored with a null app
        // id.
        if (StringKit.isNotBlank(bizAppId)) {
            getModel().setValue(BIZ_APP, bizAppId);
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        if (!BTN_OK.equals(((Control) e.getSource()).getKey())) {
            return;
        }
        String number = (String) getModel().getValue(NUMBER);
        LocaleString name = (LocaleString) getModel().getValue(NAME);
        // Read with the other fields before validation but checked third, after number and name.
        DynamicObject dataSource = (DynamicObject) getModel().getValue(DATA_SOURCE);
        // Checks run in the order number, name, data source, uniqueness; the first failure shows a
        // tip, returns, and keeps the dialog open with its values.
        if (StringKit.isBlank(number)) {
            getView().showTipNotification(ResManager.loadKDString("请输入编码。", "EarlyWarnNewPlugin_0", BOS_EARLYWARN));
            return;
        }
        if (name == null || name.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请输入名称。", "EarlyWarnNewPlugin_1", BOS_EARLYWARN));
            return;
        }
        if (dataSource == null) {
            getView().showTipNotification(ResManager.loadKDString("请选择数据源。", "EarlyWarnNewPlugin_2", BOS_EARLYWARN));
            return;
        }
        // The service is called only after the local checks pass; a number already used by a
        // stored early-warn object is rejected.
        if (EarlyWarnMetaServicHelper.exists(number)) {
            getView().showTipNotification(ResManager.loadKDString("该编码已经被其他业务预警对象使用。",
                    "EarlyWarnNewPlugin_3", BOS_EARLYWARN));
            return;
        }
        DynamicObject bizApp = (DynamicObject) getModel().getValue(BIZ_APP);
        // A fresh metadata object; only number, name, data source and app are set before it is
        // saved.
        EarlyWarnMetadata meta = new EarlyWarnMetadata();
        meta.setNumber(number);
        meta.setName(LocaleString.fromMap(name));
        // The data source field is a base-data row whose number, not its id, is stored as the data
        // source id; the designer's edit panel turns that number back into an id with getEntityId
        // when showing it.
        meta.getWarnElement().setDataSourceId(dataSource.getString(NUMBER));
        // No chosen app gives a null app id.
        meta.setBizappId(bizApp == null ? null : bizApp.getString("id"));
        // Saved here, so the object exists even if the list's callback does nothing with it.
        EarlyWarnMetaServicHelper.save(meta);
        // The id is read from meta after save, and that id is what the CloseCallBack given to
        // show() receives.
        getView().returnDataToParent(meta.getId());
        getView().close();
    }

    /**
     * 打开新增页面
     *
     * @param bizAppId 所属应用，可为空串
     * @param callBack 关闭回调，返回新对象的ID
     * @return 打开参数
     */
    public static FormShowParameter show(String bizAppId, CloseCallBack callBack) {
        // Only the app id is passed in; a blank one leaves the app field empty.
        FormShowParameter param = new FormShowParameter();
        param.setFormId(FORM_NUMBER);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam(PARAM_BIZ_APP_ID, bizAppId);
        param.setCloseCallBack(callBack);
        return param;
    }
}
