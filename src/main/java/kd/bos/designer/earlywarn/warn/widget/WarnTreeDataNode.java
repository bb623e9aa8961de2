/*
 * A node of the extension chain shown in the early-warn object designer's tree: the object's
 * design row as JSON (DesignEarlyWarnMeta with the full XML) and what the designer changed on it.
 * The whole tree is kept in the page cache as JSON.
 */
package kd.bos.designer.earlywarn.warn.widget;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;

/**
 * 业务预警对象设计器树节点
 *
 */
public class WarnTreeDataNode {

    private String id;

    /**
     * 父节点ID，根节点为空串
     */
    private String parentId;

    private String number;

    private String name;

    /**
     * Multilingual name; name holds only its value in the current locale for the tree display.
     */
    private LocaleString formName;

    /**
     * 设计时元数据（DesignEarlyWarnMeta）的JSON，XML为完整XML
     */
    private String designJson;

    private boolean isNew;

    private boolean modified;

    private boolean deleted;

    private boolean leaf;

    private boolean canModify;

    /**
     * Starts as an empty list so new nodes can take children at once; reading the tree back from
     * the cache fills it through setChildren.
     */
    private List<WarnTreeDataNode> children = new ArrayList<>();

    /**
     * 生成设计时元数据的JSON，XML为完整XML
     *
     * @param template 模板
     * @param meta     元数据
     * @param isvId    开发商标识
     * @return JSON
     */
    public static String buildDesignJson(EarlyWarnTemplate template, EarlyWarnMetadata meta, String isvId) {
        // A null parent is passed, so the XML is complete rather than a difference from a parent.
        return SerializationUtils.toJsonString(DesignEarlyWarnMeta.build(template, meta, null, isvId));
    }

    /**
     * Kept out of the cache JSON, since designJson already holds the same data.
     */
    @JSONField(serialize = false)
    public DesignEarlyWarnMeta getDesignMeta() {
        // Parsed anew on every call; changes to the returned object are lost unless written back
        // with setDesignJson.
        return SerializationUtils.fromJsonString(designJson, DesignEarlyWarnMeta.class);
    }

    /**
     * 由设计时元数据还原元数据
     */
    public EarlyWarnMetadata deserialize() {
        DesignEarlyWarnMeta designMeta = getDesignMeta();
        // The metadata is first built from the XML, then convertFromDesignMeta takes the remaining
        // values from the design row itself.
        EarlyWarnMetadata meta = new EarlyWarnTemplate().getMetadata(designMeta.getDataXml(), null);
        meta.convertFromDesignMeta(designMeta);
        return meta;
    }

    /**
     * 本节点及全部下级节点（含已删除的），父节点在前
     */
    @JSONField(serialize = false)
    public List<WarnTreeDataNode> getAllChildNodes() {
        // Pre-order: this node, then each child's subtree in list order; e.g. A with children B
        // (child D) and C gives A, B, D, C.
        List<WarnTreeDataNode> nodes = new ArrayList<>();
        nodes.add(this);
        for (WarnTreeDataNode child : children) {
            nodes.addAll(child.getAllChildNodes());
        }
        return nodes;
    }

    /**
     * 在本节点及下级节点中按ID查找，找不到时为 null
     */
    public WarnTreeDataNode findById(String nodeId) {
        // Scans a freshly built list each call, so the cost grows with the tree; the first match
        // in pre-order wins.
        for (WarnTreeDataNode node : getAllChildNodes()) {
            // equals is called on the node's id, so a null nodeId finds nothing.
            if (node.id.equals(nodeId)) {
                return node;
            }
        }
        return null;
    }

    /**
     * 在本节点及下级节点中按编码查找，找不到时为 null
     */
    public WarnTreeDataNode findByNumber(String nodeNumber) {
        for (WarnTreeDataNode node : getAllChildNodes()) {
            // With duplicate numbers, the first one in pre-order is returned.
            if (node.number.equals(nodeNumber)) {
                return node;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleString getFormName() {
        return formName;
    }

    public void setFormName(LocaleString formName) {
        this.formName = formName;
    }

    public String getDesignJson() {
        return designJson;
    }

    public void setDesignJson(String designJson) {
        this.designJson = designJson;
    }

    /**
     * 新扩展、尚未保存
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * 已删除，保存时删除
     */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * 没有扩展节点
     */
    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * 当前开发商可以修改
     */
    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public List<WarnTreeDataNode> getChildren() {
        return children;
    }

    public void setChildren(List<WarnTreeDataNode> children) {
        this.children = children;
    }
}
