/*
 * The dialog that shows the XML of an early-warn object node in the designer (read-only when the
 * node can't be modified) and hands the edited XML back.
 */
package kd.bos.designer.earlywarn.warn;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 业务预警对象XML编辑
 *
 */
public class EarlyWarnXmlEditPlugin extends AbstractFormPlugin {

    private static final String FORM_NUMBER = "warn_earlywarn_xmledit";

    private static final String PARAM_READ_ONLY = "readOnly";

    /**
     * XML 字段，也是传入XML的参数
     */
    private static final String XML = "xml";

    private static final String BTN_OK = "btn_ok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter param = getView().getFormShowParameter();
        getModel().setValue(XML, param.getCustomParam(XML));
        if (Boolean.TRUE.equals(param.getCustomParam(PARAM_READ_ONLY))) {
            getView().setEnable(false, XML, BTN_OK);
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        if (!BTN_OK.equals(((Control) e.getSource()).getKey())) {
            return;
        }
        getView().returnDataToParent(getModel().getValue(XML));
        getView().close();
    }

    /**
     * 打开XML编辑页面
     *
     * @param xml      XML
     * @param readOnly 是否只读
     * @param callBack 关闭回调，返回编辑后的XML
     * @return 打开参数
     */
    public static FormShowParameter show(String xml, boolean readOnly, CloseCallBack callBack) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(FORM_NUMBER);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam(XML, xml);
        param.setCustomParam(PARAM_READ_ONLY, readOnly);
        param.setCloseCallBack(callBack);
        return param;
    }
}
