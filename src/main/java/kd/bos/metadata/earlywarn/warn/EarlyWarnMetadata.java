/*
 * Holds one node of an early-warning extension chain: the definition itself, as an
 * EarlyWarnElement, plus the node's place in the chain, its owning app and its developer. ID,
 * number and name are not separate fields but delegate to the element, so replacing the element
 * with setWarnElement also replaces them. EarlyWarnReader, EarlyWarnWriter and EarlyWarnTemplate
 * fill and read these fields when merging, saving and building XML.
 */
package kd.bos.metadata.earlywarn.warn;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;

/**
 * <h1>业务预警对象元数据</h1>
 * 编码、名称、ID 即预警定义（{@link EarlyWarnElement}）的编码、名称、ID；其余为在扩展链中的位置及所属应用。
 */
public class EarlyWarnMetadata {

    /**
     * Starts as an empty element so that the delegating ID, number and name accessors work on a
     * new instance.
     */
    private EarlyWarnElement warnElement = new EarlyWarnElement();

    private String masterId;

    private String parentId;

    private String inheritPath;

    private String bizappId;

    private String isv;

    /**
     * Defaults to true because a node has no extensions when it is first saved. EarlyWarnWriter
     * sets it to false on a parent when a child of that parent is saved.
     */
    private boolean leaf = true;

    public EarlyWarnElement getWarnElement() {
        return warnElement;
    }

    public void setWarnElement(EarlyWarnElement warnElement) {
        this.warnElement = warnElement;
    }

    public String getId() {
        return warnElement.getId();
    }

    public void setId(String id) {
        warnElement.setId(id);
    }

    public String getNumber() {
        return warnElement.getNumber();
    }

    public void setNumber(String number) {
        warnElement.setNumber(number);
    }

    public LocaleString getName() {
        return warnElement.getName();
    }

    public void setName(LocaleString name) {
        warnElement.setName(name);
    }

    /**
     * 主ID：扩展链根节点的ID
     */
    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    /**
     * 父节点ID，根节点为空
     */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * 继承路径：从根节点到本节点的ID，逗号分隔
     */
    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    public String getBizappId() {
        return bizappId;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    /**
     * 开发商标识：只有该开发商可以修改
     */
    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    /**
     * 是否叶子节点（没有扩展）
     */
    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * 由设计时元数据取得ID及在扩展链中的位置、所属应用、开发商；编码、名称等定义取自XML。
     *
     * @param designMeta 设计时元数据
     */
    public void convertFromDesignMeta(DesignEarlyWarnMeta designMeta) {
        // Only the ID goes into the element. Number, name and the rest of the definition stay as
        // they were parsed from the XML.
        setId(designMeta.getId());
        masterId = designMeta.getMasterId();
        parentId = designMeta.getParentId();
        inheritPath = designMeta.getInheritPath();
        bizappId = designMeta.getBizappId();
        isv = designMeta.getIsv();
    }
}
