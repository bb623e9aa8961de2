/*
 * Developer plugin that supplies the rows an early-warn object watches, in place of reading its
 * data source entity. It gets the values of the object's custom condition form.
 */
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;

/**
 * 数据源插件
 *
 */
public interface IEarlyWarnDataSource {

    /**
     * 取数
     *
     * @param context               插件上下文对象
     * @param customConditionParams 自定义条件表单的参数，没有时为空
     * @return 预警数据
     */
    DynamicObjectCollection getData(EarlyWarnContext context, Map<String, Object> customConditionParams);
}
