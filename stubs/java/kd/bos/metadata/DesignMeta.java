/**
 * Stand-in for the host platform's DesignMeta: the design row of a metadata object as it is kept
 * in deploy files (DC-XML through {@code DeployMetadata.getDCBinder()}) and in page caches (JSON).
 * Each kind of metadata deploys its own rows.
 */
package kd.bos.metadata;

import kd.bos.dataentity.entity.LocaleString;

public abstract class DesignMeta {

    private String id;

    private String number;

    private LocaleString name;

    private String parentId;

    private String masterId;

    private String inheritPath;

    private String bizappId;

    private String isv;

    private String dataXml;

    /**
     * 部署本设计时元数据：存入元数据库
     */
    public abstract void deploy();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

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

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getDataXml() {
        return dataXml;
    }

    public void setDataXml(String dataXml) {
        this.dataXml = dataXml;
    }
}
