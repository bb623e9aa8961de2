package kd.bos.metadata.earlywarn.warn;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.DesignMeta;

/**
 * <h1>业务预警对象设计时元数据</h1>
 * 导出文件（.warn）及设计器树节点中保存的一行：ID、扩展链位置、所属应用及定义的XML（dataXml）。
 */
public class DesignEarlyWarnMeta extends DesignMeta {

    private String dataSourceId;

    /**
     * 数据源（实体编码）
     */
    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    /**
     * 部署：XML 叠加在已保存的父节点上，保存为预警对象
     */
    @Override
    public void deploy() {
        EarlyWarnMetadata parent = StringUtils.isBlank(getParentId()) ? null : EarlyWarnReader.loadMeta(getParentId(), false);
        EarlyWarnMetadata meta = new EarlyWarnTemplate().getMetadata(getDataXml(), parent);
        meta.convertFromDesignMeta(this);
        EarlyWarnWriter.save(meta);
    }
}
