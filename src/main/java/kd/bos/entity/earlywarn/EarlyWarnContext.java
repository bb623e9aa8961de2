/*
 * The state of one run of a monitoring schedule, handed to every engine action and plugin: the
 * schedule, its early-warn object and the run's log id, and what the actions find on the way (the
 * watched entity type, the data source plugin, the rows the condition hit). The engine's actions
 * are shared, so a run's state lives here.
 */
package kd.bos.entity.earlywarn;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;

/**
 * 预警运行上下文
 *
 */
public class EarlyWarnContext {

    private final WarnSchedule warnSchedule;

    private final EarlyWarnElement earlyWarn;

    /**
     * 监控日志ID
     */
    private final long earlyWarnLogId;

    /**
     * 数据源实体
     */
    private MainEntityType dataEntityType;

    /**
     * 生效的数据源插件
     */
    private IEarlyWarnDataSource dataSourcePlugin;

    /**
     * 命中的数据
     */
    private DynamicObjectCollection warnDataList;

    /**
     * 命中的数据（平铺，按分录预警时含分录行）
     */
    private DynamicObjectCollection plainWarnData;

    public EarlyWarnContext(WarnSchedule warnSchedule, EarlyWarnElement earlyWarn, long earlyWarnLogId) {
        this.warnSchedule = warnSchedule;
        this.earlyWarn = earlyWarn;
        this.earlyWarnLogId = earlyWarnLogId;
    }

    public WarnSchedule getWarnSchedule() {
        return warnSchedule;
    }

    public EarlyWarnElement getEarlyWarn() {
        return earlyWarn;
    }

    public long getEarlyWarnLogId() {
        return earlyWarnLogId;
    }

    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    public void setDataEntityType(MainEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public IEarlyWarnDataSource getDataSourcePlugin() {
        return dataSourcePlugin;
    }

    public void setDataSourcePlugin(IEarlyWarnDataSource dataSourcePlugin) {
        this.dataSourcePlugin = dataSourcePlugin;
    }

    public DynamicObjectCollection getWarnDataList() {
        return warnDataList;
    }

    public void setWarnDataList(DynamicObjectCollection warnDataList) {
        this.warnDataList = warnDataList;
    }

    public DynamicObjectCollection getPlainWarnData() {
        return plainWarnData;
    }

    public void setPlainWarnData(DynamicObjectCollection plainWarnData) {
        this.plainWarnData = plainWarnData;
    }
}
