/**
 * Stand-in for the host platform's ParameterReaderServiceImpl: custom parameters are
 * {@code bos_customparam} rows (name, value).
 */
package kd.bos.param.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.CustomParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ParameterReaderServiceImpl {

    /**
     * 读取自定义参数：参数名 -> 参数值，没有行的参数不在其中
     */
    public Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> values = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_customparam", "name, value",
                new QFilter("name", "in", param.getKeys()).toArray())) {
            values.put(row.getString("name"), row.getString("value"));
        }
        return values;
    }
}
