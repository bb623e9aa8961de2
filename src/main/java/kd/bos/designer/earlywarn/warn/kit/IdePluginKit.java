/*
 * The plugin fields of the early-warn object designer: the JSON list of plugin registrations a
 * field holds (className, enabled) and the platform's plugin list dialog that edits it.
 */
package kd.bos.designer.earlywarn.warn.kit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 插件注册工具
 *
 */
public class IdePluginKit {

    /**
     * 平台的插件列表页面
     */
    private static final String PLUGIN_LIST_FORM = "bos_pluginlist";

    /**
     * 解析插件字段中的JSON，为空时返回空列表
     */
    public static List<Map<String, Object>> getPluginsArray(Object fieldValue) {
        String json = StringKit.toSafeString(fieldValue);
        if (StringKit.isBlank(json)) {
            return new ArrayList<>();
        }
        return JSON.parseObject(json, new TypeReference<List<Map<String, Object>>>() {
        });
    }

    /**
     * 插件列表页面的打开参数
     *
     * @param formId   注册插件的页面
     * @param plugins  已注册的插件
     * @param callBack 关闭回调，返回 {value: 插件列表}
     * @return 打开参数
     */
    public static FormShowParameter buildShowParams(String formId, List<?> plugins, CloseCallBack callBack) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(PLUGIN_LIST_FORM);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam("plugins", plugins);
        param.setCustomParam("formId", formId);
        param.setCloseCallBack(callBack);
        return param;
    }

    /**
     * 插件列表转为JSON
     */
    public static String getJson(List<Map<String, Object>> plugins) {
        return JSON.toJSONString(plugins);
    }
}
