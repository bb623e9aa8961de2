/*
 * Where the rows of an early-warn object come from: a bill, a basedata entity, or only the data
 * source plugin (no entity). The built-in message compiler and handler serve the entity kinds.
 */
package kd.bos.entity.earlywarn.warn;

/**
 * 预警对象数据源类型
 *
 */
public enum EarlyWarnDataSourceType {

    /**
     * 单据
     */
    BILL,

    /**
     * 基础资料
     */
    BASEDATA,

    /**
     * 仅数据源插件提供数据
     */
    CUSTOM
}
