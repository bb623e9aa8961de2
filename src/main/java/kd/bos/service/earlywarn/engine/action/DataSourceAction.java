/*
 * Checks that the early-warn object in the context can supply data and records where it comes
 * from. The plugin and the entity type it resolves are stored in the context for GetDataAction,
 * and the chosen source is written to the batch log.
 */
package kd.bos.service.earlywarn.engine.action;

import java.util.Collections;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.service.earlywarn.engine.EarlyWarnEngineStatus;

/**
 * 数据源：确定本次运行从哪里取数
 *
 * The early-warn object's enabled data source plugin, if it has one, and the entity it names as
 * data source, if any; at least one of them must be there. Both go into the context for
 * GetDataAction.
 */
public class DataSourceAction implements IEarlyWarnAction {

    /**
     * Resource project for the messages and log keys.
     */
    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /**
     * Tag under which this action's detail log entries are stored.
     */
    private String getActionTag() {
        return EngineLog.toMultiLangJson("DataSourceAction_0", BOS_EARLYWARN);
    }

    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {
        EarlyWarnElement earlyWarn = context.getEarlyWarn();
        // Without an early-warn object the run stops with the engine's not-exist error code.
        if (earlyWarn == null) {
            throw new KDException(EarlyWarnEngineStatus.EARLY_WARN_NOT_EXIST.getErrorCode());
        }
        IEarlyWarnDataSource dataSource = earlyWarn.getDataSource();
        String entityNumber = earlyWarn.getDataSourceId();
        // A plugin or a non-blank entity number is enough; the error names the object's number
        // when both are missing.
        if (dataSource == null && StringUtils.isBlank(entityNumber)) {
            throw new KDBizException(String.format(ResManager.loadKDString("业务预警对象%s未设置数据源。",
                    "DataSourceAction_1", BOS_EARLYWARN), earlyWarn.getNumber()));
        }
        // The plugin is stored even when null, and GetDataAction takes the entity path when it
        // reads null.
        context.setDataSourcePlugin(dataSource);
        if (StringUtils.isNotBlank(entityNumber)) {
            // The entity type is resolved only when a number is set.
            context.setDataEntityType(EntityMetadataCache.getDataEntityType(entityNumber));
        }
        // The log shows the plugin class name when there is one; otherwise it shows the entity
        // number.
        String source = dataSource == null ? entityNumber : dataSource.getClass().getName();
        log.logBatch(getActionTag(), EngineLog.toMultiLangWithArgsJson("DataSourceAction_2", BOS_EARLYWARN,
                Collections.singletonList(source)));
    }
}
