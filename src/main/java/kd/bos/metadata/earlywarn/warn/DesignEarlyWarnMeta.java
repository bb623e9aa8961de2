/*
 * Converts between saved early-warning metadata and the design-time row that export files and
 * designer tree nodes hold. build copies identity and chain position from an EarlyWarnMetadata and
 * writes its definition as XML relative to the given parent. deploy does the reverse: it loads the
 * saved parent, overlays the XML, restores the chain fields and saves the result through
 * EarlyWarnWriter.
 */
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
     * 由元数据生成设计时元数据
     *
     * @param template 模板
     * @param meta     元数据
     * @param parent   父节点元数据：XML 只含与它不同的部分，为空时为完整XML
     * @param isv      开发商标识
     * @return 设计时元数据
     */
    public static DesignEarlyWarnMeta build(EarlyWarnTemplate template, EarlyWarnMetadata meta,
            EarlyWarnMetadata parent, String isv) {
        DesignEarlyWarnMeta designMeta = new DesignEarlyWarnMeta();
        designMeta.setId(meta.getId());
        designMeta.setNumber(meta.getNumber());
        designMeta.setName(meta.getName());
        designMeta.setParentId(meta.getParentId());
        designMeta.setMasterId(meta.getMasterId());
        designMeta.setInheritPath(meta.getInheritPath());
        designMeta.setBizappId(meta.getBizappId());
        designMeta.setIsv(isv);
        designMeta.setDataSourceId(meta.getWarnElement().getDataSourceId());
        // full is false, so only properties that differ from the parent are written. A null parent
        // is compared against an empty base, so the XML is then complete.
        designMeta.setDataXml(template.buildDiffXml(meta, parent, false));
        return designMeta;
    }

    /**
     * 部署：XML 叠加在已保存的父节点上，保存为预警对象
     */
    @Override
    public void deploy() {
        // The parent is loaded at its own node (runTime=false), not at its chain's leaf, so the
        // XML is overlaid on the parent's design version.
        EarlyWarnMetadata parent = StringUtils.isBlank(getParentId()) ? null : EarlyWarnReader.loadMeta(getParentId(), false);
        EarlyWarnMetadata meta = new EarlyWarnTemplate().getMetadata(getDataXml(), parent);
        // The XML carries only the definition, so ID, master ID, parent, path, app and developer
        // are copied back from this design row before saving.
        meta.convertFromDesignMeta(this);
        EarlyWarnWriter.save(meta);
    }
}
