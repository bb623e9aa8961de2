/*
 * Serves two jobs for monitoring schedules. execute runs a schedule through EarlyWarnEngine,
 * writes progress into a monitor log that the caller supplies or that is created here, and turns
 * any exception into a FAILURE result with a reason. The field-tree methods resolve the watched
 * entity from an explicit entity number or from the early-warning object's data source. They walk
 * its properties into a TreeNode tree whose node IDs are dotted property paths and return it as
 * JSON. getCommonFilterColumns uses the same entity lookup. An entity that cannot be resolved
 * gives an empty string or an empty list rather than an error.
 */
package kd.bos.mservice.earlywarn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.log.WarnScheduleOperationType;
import kd.bos.entity.earlywarn.log.WarnScheduleStatus;
import kd.bos.entity.earlywarn.warn.EarlyWarnCache;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warnschedule.WarnScheduleCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.earlywarn.EarlyWarnServiceResult;
import kd.bos.service.earlywarn.engine.EarlyWarnEngine;
import kd.bos.service.earlywarn.engine.EarlyWarnEngineStatus;
import kd.bos.service.earlywarn.engine.action.EngineLog;
import kd.bos.servicehelper.earlywarn.EarlyWarnLogHelper;

/**
 * 监控方案服务 "EarlyWarnService"
 *
 * Runs a schedule through EarlyWarnEngine and serves the schedule editor: the field trees offered
 * for message titles and contents (leaf ids are the macros DefaultBillMessageCompiler resolves)
 * and the filter columns of the watched entity.
 */
public class EarlyWarnServiceImpl {

    private static final String BOS_EARLYWARN = "bos-earlywarn";
    private static final Log logger = LogFactory.getLog(EarlyWarnServiceImpl.class);

    /**
     * 公共字段节点：合并消息可用的宏
     */
    private static final String COMMON_NODE_ID = "earlywarn_common_fields";

    /**
     * The multi-language tag for log entries written by this service.
     */
    private static String getActionTag() {
        return EngineLog.toMultiLangJson("EarlyWarnServiceImpl_0", BOS_EARLYWARN);
    }

    /**
     * 执行监控方案
     *
     * The run writes into the given monitor log, which the caller created and ends. Without such
     * a log (id not found, e.g. a scheduled run) a new log of the given operation type is created
     * and ended here with the run's status.
     *
     * @param warnScheduleId 监控方案ID
     * @param operationType  操作类型（WarnScheduleOperationType.toString()）
     * @param earlyWarnLogId 监控日志ID
     * @return 执行结果，失败时带原因
     */
    public EarlyWarnServiceResult execute(String warnScheduleId, String operationType, long earlyWarnLogId) {
        EngineLog log;
        boolean ownLog = false;
        // When the log already exists, the schedule ID and operation type are not checked here.
        if (EarlyWarnLogHelper.existLog(earlyWarnLogId)) {
            log = EngineLog.getInstance(earlyWarnLogId);
        } else {
            // Without a log, a blank or unknown schedule ID fails before any log is created, so
            // nothing is recorded for it.
            if (StringUtils.isBlank(warnScheduleId) || WarnScheduleCache.load(warnScheduleId) == null) {
                return new EarlyWarnServiceResult(EarlyWarnServiceResult.Status.FAILURE,
                        EarlyWarnEngineStatus.WARN_SCHEDULE_NOT_EXIST.getMessage());
            }
            // The string must equal a constant's toString. An unknown value such as "foo" returns
            // FAILURE with the value in the message.
            WarnScheduleOperationType type = getOperationType(operationType);
            if (type == null) {
                return new EarlyWarnServiceResult(EarlyWarnServiceResult.Status.FAILURE,
                        String.format(ResManager.loadKDString("不支持的操作类型：%s", "EarlyWarnServiceImpl_1", BOS_EARLYWARN), operationType));
            }
            log = EngineLog.getInstance(warnScheduleId, type);
            ownLog = true;
        }

        EarlyWarnServiceResult result;
        try {
            // Any exception from the engine is caught here. A run that completes without one
            // counts as SUCCESS.
            new EarlyWarnEngine(warnScheduleId, log).execute();
            result = new EarlyWarnServiceResult(EarlyWarnServiceResult.Status.SUCCESS,
                    EarlyWarnEngineStatus.SUCCESS.getMessage());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Falls back to toString when the message is blank. For example, an exception with no
            // message gives its class name.
            String reason = StringUtils.isBlank(e.getMessage()) ? e.toString() : e.getMessage();
            // The reason is also written into the log, so the failure shows there as well as in
            // the returned result.
            log.logBatch(getActionTag(), EngineLog.toMultiLangWithArgsJson("EarlyWarnServiceImpl_2", BOS_EARLYWARN,
                    Collections.singletonList(reason)));
            result = new EarlyWarnServiceResult(EarlyWarnServiceResult.Status.FAILURE, reason);
        }
        // Only a log created here is ended, with Success or Failure taken from the result. A
        // caller's log is just flushed and left open for the caller.
        if (ownLog) {
            log.end(EarlyWarnServiceResult.Status.SUCCESS == result.getStatus() ? WarnScheduleStatus.Success : WarnScheduleStatus.Failure);
        } else {
            log.flush();
        }
        return result;
    }

    /**
     * A linear match on toString; null or an unmatched value gives null.
     */
    private WarnScheduleOperationType getOperationType(String operationType) {
        for (WarnScheduleOperationType type : WarnScheduleOperationType.values()) {
            if (type.toString().equals(operationType)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 消息标题可选字段树：单据头字段及基础资料的属性
     */
    public String getTitleFieldTree(String earlyWarnId, String dataSourceNumber) {
        // Header fields only: entries are skipped and no common node is added.
        return buildFieldTree(earlyWarnId, dataSourceNumber, false, false);
    }

    /**
     * 单条消息可选字段树：单据头及分录字段
     */
    public String getSingleMessageFieldTree(String earlyWarnId, String dataSourceNumber) {
        return buildFieldTree(earlyWarnId, dataSourceNumber, true, false);
    }

    /**
     * 合并消息可选字段树：单据头、分录字段及公共字段（数据总数、预警对象、监控方案）
     */
    public String getMergeMessageFieldTree(String earlyWarnId, String dataSourceNumber) {
        // Both flags are set, so entries and the common macros node are included.
        return buildFieldTree(earlyWarnId, dataSourceNumber, true, true);
    }

    /**
     * 过滤条件可用的字段列
     *
     * @param earlyWarnId  业务预警对象ID
     * @param entityNumber 数据源实体
     * @return 每个字段一项：fieldName、caption、type、compareTypes
     */
    public List<Map<String, Object>> getCommonFilterColumns(String earlyWarnId, String entityNumber) {
        // If no entity can be resolved, an empty list is returned instead of an error.
        MainEntityType entityType = getEntityType(earlyWarnId, entityNumber);
        if (entityType == null) {
            return new ArrayList<>();
        }
        return EntityTypeUtil.createFilterColumns(new GetFilterFieldsParameter(entityType));
    }

    /**
     * 数据源实体：优先取传入的实体编码，否则取业务预警对象的数据源
     */
    private MainEntityType getEntityType(String earlyWarnId, String dataSourceNumber) {
        String entityNumber = dataSourceNumber;
        // The explicit entity number wins. The early-warning object's data source is used only
        // when that number is blank.
        if (StringUtils.isBlank(entityNumber) && StringUtils.isNotBlank(earlyWarnId)) {
            EarlyWarnElement earlyWarn = EarlyWarnCache.load(earlyWarnId);
            entityNumber = earlyWarn == null ? null : earlyWarn.getDataSourceId();
        }
        if (StringUtils.isBlank(entityNumber)) {
            return null;
        }
        // A lookup failure is logged as a warning and treated like a missing entity.
        try {
            return EntityMetadataCache.getDataEntityType(entityNumber);
        } catch (Exception e) {
            logger.warn(e);
            return null;
        }
    }

    /**
     * Header properties become field nodes. Entry properties are expanded only when includeEntries
     * is set, and sub-entries are never expanded. The common node is appended last when
     * includeCommons is set.
     */
    private String buildFieldTree(String earlyWarnId, String dataSourceNumber, boolean includeEntries, boolean includeCommons) {
        MainEntityType entityType = getEntityType(earlyWarnId, dataSourceNumber);
        if (entityType == null) {
            return "";
        }
        // The root's ID is empty, so a header field f gets the unprefixed ID "f".
        TreeNode root = new TreeNode("", entityType.getName(), getText(entityType.getDisplayName(), entityType.getName()));
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (property instanceof EntryProp) {
                if (includeEntries && !(property instanceof SubEntryProp)) {
                    addEntryNode(root, (EntryProp) property);
                }
                // Entry properties never reach addFieldNode, even when entries are excluded.
                continue;
            }
            addFieldNode(root, "", property);
        }
        if (includeCommons) {
            // The common macros sit under their own node and carry no entity or entry prefix, e.g.
            // "totalCount".
            TreeNode common = new TreeNode(root.getId(), COMMON_NODE_ID, ResManager.loadKDString("公共字段", "EarlyWarnServiceImpl_3", BOS_EARLYWARN));
            addLeaf(common, "totalCount", ResManager.loadKDString("数据总数", "EarlyWarnServiceImpl_4", BOS_EARLYWARN));
            addLeaf(common, "earlyWarn.name", ResManager.loadKDString("业务预警对象名称", "EarlyWarnServiceImpl_5", BOS_EARLYWARN));
            addLeaf(common, "earlyWarn.number", ResManager.loadKDString("业务预警对象编码", "EarlyWarnServiceImpl_6", BOS_EARLYWARN));
            addLeaf(common, "warnSchedule.name", ResManager.loadKDString("监控方案名称", "EarlyWarnServiceImpl_7", BOS_EARLYWARN));
            addLeaf(common, "warnSchedule.number", ResManager.loadKDString("监控方案编码", "EarlyWarnServiceImpl_8", BOS_EARLYWARN));
            root.addChild(common);
        }
        return SerializationUtils.toJsonString(root);
    }

    private void addEntryNode(TreeNode parent, EntryProp entryProp) {
        // An entry with no item type is skipped.
        IDataEntityType entryType = entryProp.getDynamicCollectionItemPropertyType();
        if (entryType == null) {
            return;
        }
        // Entry fields take the entry name as a prefix. For example, field qty in entry e gets the
        // ID "e.qty".
        String prefix = entryProp.getName() + ".";
        TreeNode entryNode = new TreeNode(parent.getId(), entryProp.getName(), getText(entryProp.getDisplayName(), entryProp.getName()));
        for (IDataEntityProperty property : entryType.getProperties()) {
            addFieldNode(entryNode, prefix, property);
        }
        // An entry node is added only when getChildren is non-null.
        if (entryNode.getChildren() != null) {
            parent.addChild(entryNode);
        }
    }

    /**
     * 字段节点：简单字段为叶子；基础资料（含多选）展开一层为其简单字段
     */
    private void addFieldNode(TreeNode parent, String prefix, IDataEntityProperty property) {
        // Primary keys are never offered as fields.
        if (isPrimaryKey(property)) {
            return;
        }
        String id = prefix + property.getName();
        String text = getText(property.getDisplayName(), property.getName());
        String baseEntityId = null;
        // Multi-select basedata is checked before single basedata. Any other complex or collection
        // property is dropped.
        if (property instanceof MulBasedataProp) {
            baseEntityId = ((MulBasedataProp) property).getBaseEntityId();
        } else if (property instanceof BasedataProp) {
            baseEntityId = ((BasedataProp) property).getBaseEntityId();
        } else if (property instanceof IComplexProperty || property instanceof DynamicCollectionProperty) {
            return;
        }
        // Simple fields become leaves directly.
        if (baseEntityId == null) {
            addLeaf(parent, id, text);
            return;
        }
        // The base entity is resolved by number alone. If it cannot be loaded, the field is left
        // out entirely.
        MainEntityType baseType = getEntityType(null, baseEntityId);
        if (baseType == null) {
            return;
        }
        TreeNode baseNode = new TreeNode(parent.getId(), id, text);
        // Only one level is expanded: complex and collection properties of the base entity, and
        // its primary key, are skipped.
        for (IDataEntityProperty baseProperty : baseType.getProperties()) {
            if (isPrimaryKey(baseProperty) || baseProperty instanceof IComplexProperty
                    || baseProperty instanceof DynamicCollectionProperty) {
                continue;
            }
            // Example: basedata field c with property n gives the ID "c.n" and the text "C.N"
            // built from the display names. Inside an entry, id already carries the entry prefix.
            addLeaf(baseNode, id + "." + baseProperty.getName(), text + "." + getText(baseProperty.getDisplayName(), baseProperty.getName()));
        }
        // The basedata node is added only when getChildren is non-null.
        if (baseNode.getChildren() != null) {
            parent.addChild(baseNode);
        }
    }

    private boolean isPrimaryKey(IDataEntityProperty property) {
        IDataEntityType owner = property.getParent();
        // A property is a primary key when its owner has one with the same name. A property
        // without an owner never is.
        return owner != null && owner.getPrimaryKey() != null && owner.getPrimaryKey().getName().equals(property.getName());
    }

    /**
     * The leaf records its parent's ID, so leaves directly under the root carry the empty root ID.
     */
    private void addLeaf(TreeNode parent, String id, String text) {
        parent.addChild(new TreeNode(parent.getId(), id, text));
    }

    /**
     * Uses the localized value of a LocaleString, or otherwise toString. A null or blank result
     * falls back to the property name.
     */
    private String getText(Object displayName, String name) {
        String text = displayName instanceof LocaleString ? ((LocaleString) displayName).getLocaleValue()
                : displayName == null ? null : displayName.toString();
        return StringUtils.isBlank(text) ? name : text;
    }
}
