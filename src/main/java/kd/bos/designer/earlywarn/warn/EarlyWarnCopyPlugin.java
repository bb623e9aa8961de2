/*
 * The dialog that asks for the number, name and app of a copy of an early-warn object; on OK it
 * hands them back to the list as an EWCopyBo.
 */
package kd.bos.designer.earlywarn.warn;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.warn.bo.EWCopyBo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/**
 * 复制业务预警对象
 *
 */
public class EarlyWarnCopyPlugin extends AbstractFormPlugin {

    /**
     * Form id that show() opens; the field keys NUMBER, NAME and BIZ_APP below must exist on that
     * form.
     */
    private static final String FORM_NUMBER = "warn_earlywarn_copy";

    /**
     * Resource project passed to ResManager.loadKDString together with each tip text and its
     * resource id.
     */
    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /**
     * Custom-param key under which show() passes the app id; afterCreateNewData reads it back
     * under the same key.
     */
    private static final String PARAM_BIZ_APP_ID = "bizAppId";

    private static final String BTN_OK = "btn_ok";

    private static final String NUMBER = "number";

    private static final String NAME = "name";

    private static final String BIZ_APP = "biz_app";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only OK gets a listener here, yet click() still checks the key because it also runs for
        // clicks registered by the base class.
        addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter param = getView().getFormShowParameter();
        // Prefills the number and name proposed by the caller of show(); the name arrives as a
        // plain string and is wrapped in a LocaleString because click() reads the field back as a
        // LocaleString.
        getModel().setValue(NUMBER, param.getCustomParam(NUMBER));
        getModel().setValue(NAME, new LocaleString((String) param.getCustomParam(NAME)));
        String bizAppId = (String) param.getCustomParam(PARAM_BIZ_APP_ID);
        // The app field is set only for a non-blank id, so opening without an app leaves it empty
        // and the copy returns a null app id.
        if (StringKit.isNotBlank(bizAppId)) {
            getModel().setValue(BIZ_APP, bizAppId);
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        // Any control other than OK is ignored.
        if (!BTN_OK.equals(((Control) e.getSource()).getKey())) {
            return;
        }
        String number = (String) getModel().getValue(NUMBER);
        LocaleString name = (LocaleString) getModel().getValue(NAME);
        // Checks run in the order number, name, number uniqueness; the first failure shows a tip
        // and returns, leaving the dialog open with what was entered.
        if (StringKit.isBlank(number)) {
            getView().showTipNotification(ResManager.loadKDString("请输入编码。", "EarlyWarnCopyPlugin_0", BOS_EARLYWARN));
            return;
        }
        // A LocaleString with no language entries counts as missing, the same as null.
        if (name == null || name.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请输入名称。", "EarlyWarnCopyPlugin_1", BOS_EARLYWARN));
            return;
        }
        // Rejects a number that a stored early-warn object already uses; this runs last, so the
        // service is only asked for complete input.
        if (EarlyWarnMetaServicHelper.exists(number)) {
            getView().showTipNotification(ResManager.loadKDString("该编码已经被其他业务预警对象使用。",
                    "EarlyWarnCopyPlugin_2", BOS_EARLYWARN));
            return;
        }
        // The app field holds a base-data row, not an id; its "id" property goes into EWCopyBo, or
        // null when no app is chosen.
        DynamicObject bizApp = (DynamicObject) getModel().getValue(BIZ_APP);
        // The parent gets this EWCopyBo through the CloseCallBack given to show(); the data is
        // returned before close() ends the dialog.
        getView().returnDataToParent(new EWCopyBo(number, LocaleString.fromMap(name),
                bizApp == null ? null : bizApp.getString("id")));
        getView().close();
    }

    /**
     * 打开复制页面
     *
     * @param number   新编码
     * @param name     新名称
     * @param bizAppId 所属应用
     * @param callBack 关闭回调，返回 EWCopyBo
     * @return 打开参数
     */
    public static FormShowParameter show(String number, String name, String bizAppId, CloseCallBack callBack) {
        // Only builds the open parameters; the caller opens the dialog with them.
        FormShowParameter param = new FormShowParameter();
        param.setFormId(FORM_NUMBER);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam(NUMBER, number);
        param.setCustomParam(NAME, name);
        param.setCustomParam(PARAM_BIZ_APP_ID, bizAppId);
        param.setCloseCallBack(callBack);
        return param;
    }
}
