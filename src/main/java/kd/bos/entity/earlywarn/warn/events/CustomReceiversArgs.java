/*
 * What a custom receiver plugin is given for one group of a merged message: the rows of the group
 * and the group field they share a value of.
 */
package kd.bos.entity.earlywarn.warn.events;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 分组消息自定义接收人参数
 *
 */
public class CustomReceiversArgs {

    /**
     * 当前分组的数据
     */
    private final DynamicObjectCollection currentData;

    /**
     * 分组字段
     */
    private final String groupField;

    public CustomReceiversArgs(DynamicObjectCollection currentData, String groupField) {
        this.currentData = currentData;
        this.groupField = groupField;
    }

    public DynamicObjectCollection getCurrentData() {
        return currentData;
    }
}
