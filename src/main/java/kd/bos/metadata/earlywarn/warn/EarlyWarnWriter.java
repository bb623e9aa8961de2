/*
 * Saves and deletes early-warning nodes in warn_earlywarn. save fills in a missing ID, master ID,
 * inheritance path and developer, and checks that the number is unique. It then stores the chain
 * columns and the definition as XML diffed against the parent's design version, and marks the
 * parent as non-leaf by saving it again. delete refuses when any monitoring schedule refers to one
 * of the IDs. Both methods return a map with success and message.
 */
package kd.bos.metadata.earlywarn.warn;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.isv.ISVService;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleReader;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import static kd.bos.metadata.earlywarn.warn.EarlyWarnReader.*;

/**
 * <h1>业务预警对象保存、删除</h1>
 * 扩展节点只保存与父节点（设计时版本）不同的部分（XML），保存扩展节点时父节点不再是叶子节点。
 */
public class EarlyWarnWriter {

    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /**
     * <h2>保存</h2>
     * 没有ID时生成ID；没有主ID、继承路径时由父节点推出；没有开发商时为当前开发商。
     *
     * @param meta 预警元数据
     * @return {success:是否成功, message:消息}
     */
    public static Map<String, Object> save(EarlyWarnMetadata meta) {
        // The ID is set before the uniqueness check so that the check can exclude this node's own
        // row.
        if (StringUtils.isBlank(meta.getId())) {
            meta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        }
        String id = meta.getId();
        // The number must be present and not used by another ID. Re-saving a node with its own
        // number passes.
        if (StringUtils.isBlank(meta.getNumber()) || QueryServiceHelper.exists(ENTITY,
                new QFilter(NUMBER, "=", meta.getNumber()).and(new QFilter(ID, "!=", id)).toArray())) {
            return result(false, String.format(ResManager.loadKDString("编码“%s”为空或已被其他业务预警对象使用。",
                    "EarlyWarnWriter_0", BOS_EARLYWARN), meta.getNumber()));
        }
        // The parent is loaded at its own node (runTime=false) because the stored XML is a diff
        // against exactly that version.
        EarlyWarnMetadata parent = StringUtils.isBlank(meta.getParentId()) ? null
                : EarlyWarnReader.loadMeta(meta.getParentId(), false);
        if (StringUtils.isBlank(meta.getMasterId())) {
            // A root is its own master; an extension inherits its parent's master.
            meta.setMasterId(parent == null ? id : parent.getMasterId());
        }
        if (StringUtils.isBlank(meta.getInheritPath())) {
            // Example: parent path "A" and new ID "B" give the path "A,B". A root's path is its
            // own ID.
            meta.setInheritPath(parent == null ? id : parent.getInheritPath() + "," + id);
        }
        if (StringUtils.isBlank(meta.getIsv())) {
            // Without an explicit developer, the node is given the current ISV.
            meta.setIsv(ISVService.getISVInfo().getId());
        }
        // An existing row is updated in place. The creation date is set only on new rows.
        DynamicObject row = BusinessDataServiceHelper.loadSingle(id, ENTITY);
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            row.set(ID, id);
            row.set(CREATE_DATE, new Date());
        }
        row.set(NUMBER, meta.getNumber());
        row.set(NAME, meta.getName());
        row.set(MASTER_ID, meta.getMasterId());
        row.set(PARENT_ID, meta.getParentId());
        row.set(INHERIT_PATH, meta.getInheritPath());
        row.set(BIZ_APP, meta.getBizappId());
        row.set(DATA_SOURCE, meta.getWarnElement().getDataSourceId());
        row.set(LEAF, meta.isLeaf());
        row.set(ISV, meta.getIsv());
        row.set(DATA, new EarlyWarnTemplate().buildDiffXml(meta, parent, false));
        SaveServiceHelper.save(new DynamicObject[] { row });
        // The parent goes through save again so that its leaf column becomes false. The recursion
        // goes further up only while an ancestor is still marked as a leaf.
        if (parent != null && parent.isLeaf()) {
            parent.setLeaf(false);
            save(parent);
        }
        return result(true, ResManager.loadKDString("保存成功。", "EarlyWarnWriter_1", BOS_EARLYWARN));
    }

    /**
     * <h2>删除</h2>
     * 被监控方案使用的预警对象不能删除。
     *
     * @param ids 预警ID
     * @return {success:是否成功, message:消息}
     */
    public static Map<String, Object> delete(String[] ids) {
        // If any of the given IDs is used by a schedule, none of them are deleted.
        List<String> used = WarnScheduleReader.usedScheduleIds(Arrays.asList(ids));
        if (!used.isEmpty()) {
            return result(false, ResManager.loadKDString("该业务预警对象已经被预警方案使用，不能删除。",
                    "EarlyWarnWriter_2", BOS_EARLYWARN));
        }
        // All the given IDs are deleted in one call.
        DeleteServiceHelper.delete(ENTITY, new QFilter(ID, "in", ids).toArray());
        return result(true, ResManager.loadKDString("删除成功。", "EarlyWarnWriter_3", BOS_EARLYWARN));
    }

    private static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("message", message);
        return result;
    }
}
