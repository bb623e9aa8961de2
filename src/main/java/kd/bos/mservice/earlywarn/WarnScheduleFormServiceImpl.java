/*
 * Both public methods find the custom condition form among the current session's views by page id
 * and walk the properties of its data entity. The check gathers every required dynamic property
 * whose value counts as empty and reports them together in one message. The reader returns one map
 * entry per plain property. Neither method keeps state between calls.
 */
package kd.bos.mservice.earlywarn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;

/**
 * 监控方案编辑服务 "WarnScheduleFormService"
 *
 * Reads the custom condition form that the schedule editor shows for an early-warn object: the
 * page is found by its page id among the open pages. Its field values become the schedule's
 * custom condition data (WarnCondition.customDataJson), which a data source plugin gets at run
 * time; the check asks that every must-input field of the form is filled.
 */
public class WarnScheduleFormServiceImpl {

    /**
     * Resource project for the localized messages loaded below.
     */
    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /**
     * 校验自定义条件表单的输入
     *
     * @param pageId 自定义条件表单的页面ID
     * @return 校验结果，未通过时带提示
     */
    public ConditionCheckResult checkCustomConditionParams(String pageId) {
        // A closed or unknown page becomes a failed result with a message rather than an
        // exception.
        IFormView view = SessionManager.getCurrent().getView(pageId);
        if (view == null) {
            return new ConditionCheckResult(false,
                    ResManager.loadKDString("自定义条件页面已关闭，请重新打开监控方案。", "WarnScheduleFormServiceImpl_0", BOS_EARLYWARN));
        }
        DynamicObject data = view.getModel().getDataEntity();
        List<String> emptyFields = new ArrayList<>();
        // Only DynamicProperty instances flagged as must-input are checked, and emptiness follows
        // isEmpty below.
        for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
            if (property instanceof DynamicProperty && ((DynamicProperty) property).isMustInput()
                    && isEmpty(data.get(property.getName()))) {
                LocaleString displayName = property.getDisplayName();
                String text = displayName == null ? null : displayName.getLocaleValue();
                // The current-language display name is used, falling back to the property name
                // when it is missing or blank; for example, two empty fields shown as A and B
                // appear in the message as "A、B".
                emptyFields.add(StringUtils.isBlank(text) ? property.getName() : text);
            }
        }
        if (!emptyFields.isEmpty()) {
            return new ConditionCheckResult(false, String.format(ResManager.loadKDString("自定义条件中“%s”为必录项，请填写。",
                    "WarnScheduleFormServiceImpl_1", BOS_EARLYWARN), String.join("、", emptyFields)));
        }
        // Success carries an empty message.
        return new ConditionCheckResult(true, "");
    }

    /**
     * 取自定义条件表单的输入：字段名 -> 值（基础资料取主键，多语言文本取当前语言的文本；分录不取）
     *
     * @param pageId 自定义条件表单的页面ID
     * @return 输入值，页面不存在时为空
     */
    public Map<String, Object> getCustomConditionParams(String pageId) {
        // The map is returned empty rather than null when the page is gone.
        Map<String, Object> params = new HashMap<>();
        IFormView view = SessionManager.getCurrent().getView(pageId);
        if (view == null) {
            return params;
        }
        DynamicObject data = view.getModel().getDataEntity();
        IDataEntityType type = data.getDataEntityType();
        for (IDataEntityProperty property : type.getProperties()) {
            // Entry collections and the primary key never go into the map.
            if (property instanceof DynamicCollectionProperty || property == type.getPrimaryKey()) {
                continue;
            }
            Object value = data.get(property.getName());
            if (value instanceof DynamicObject) {
                // A referenced object is replaced by its primary key value.
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof LocaleString) {
                value = ((LocaleString) value).getLocaleValue();
            }
            params.put(property.getName(), value);
        }
        return params;
    }

    /**
     * Null, blank multi-language text, an empty collection and a blank string count as empty; any
     * other value, including a number 0 or a false boolean, counts as filled.
     */
    private boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof LocaleString) {
            return StringUtils.isBlank(((LocaleString) value).getLocaleValue());
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value instanceof String && StringUtils.isBlank((String) value);
    }
}
