/*
 * The dialog that exports an early-warn object with its extension chain: a zip holding one
 * "<number>.warn" deploy file per object, parents first, offered for download. The import dialog
 * (EarlyWarnImportPlugin) reads it back.
 */
package kd.bos.designer.earlywarn.warn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.earlywarn.warn.DesignEarlyWarnMeta;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/**
 * 导出业务预警对象
 *
 */
public class EarlyWarnExportPlugin extends AbstractFormPlugin {

    private static final String FORM_NUMBER = "warn_earlywarn_export";

    /**
     * Custom-param key for the master id of the extension chain, set by show() and read in
     * click().
     */
    private static final String PARAM_MASTER_ID = "masterId";

    private static final String BTN_OK = "btn_ok";

    /**
     * 下载地址的有效时间（秒）
     */
    private static final int TIMEOUT = 7200;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only OK is registered; click() checks the key to skip other controls.
        addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        if (!BTN_OK.equals(((Control) e.getSource()).getKey())) {
            return;
        }
        String masterId = (String) getView().getFormShowParameter().getCustomParam(PARAM_MASTER_ID);
        // Every object of the chain sharing this master id is exported; the sort that follows puts
        // shorter inherit paths first.
        List<EarlyWarnMetadata> metas = EarlyWarnMetaServicHelper.loadMetasByMasterId(masterId);
        // 父节点在前，导入时父节点先部署
        metas.sort(Comparator.comparingInt(meta -> StringKit.toSafeString(meta.getInheritPath()).length()));
        // After the sort the first element has the shortest inherit path, e.g. a base with an
        // empty path comes before an extension whose path is "a,b", so the zip is named after the
        // base's number; the URL stays valid for TIMEOUT seconds (7200, two hours).
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(
                metas.get(0).getNumber() + ".zip", new ByteArrayInputStream(zip(metas)), TIMEOUT);
        // The URL is handed to the client before the dialog closes; there is no callback, so
        // nothing is returned to the caller.
        getView().download(url);
        getView().close();
    }

    /**
     * 每个节点一个部署文件，XML 为与父节点不同的部分
     */
    private static byte[] zip(List<EarlyWarnMetadata> metas) {
        // One template and one serializer serve every entry of the zip.
        EarlyWarnTemplate template = new EarlyWarnTemplate();
        DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
        // Filled as the loop goes, so a meta's parent is found only if it came earlier in the
        // list, which is why click() sorts parents first; a meta whose parent is not in the map,
        // such as the base, gets null as parent.
        Map<String, EarlyWarnMetadata> metaMap = new HashMap<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (EarlyWarnMetadata meta : metas) {
                // Stored before its own entry is built so that later children in the list find
                // this meta as their parent.
                metaMap.put(meta.getId(), meta);
                DeployMetadata deployMeta = new DeployMetadata();
                deployMeta.getDesignMetas().add(DesignEarlyWarnMeta.build(template, meta,
                        metaMap.get(meta.getParentId()), meta.getIsv()));
                // Entry name is the number plus ".warn"; two metas with the same number would give
                // a duplicate entry name, which ZipOutputStream rejects with a ZipException.
                zip.putNextEntry(new ZipEntry(meta.getNumber() + ".warn"));
                zip.write(serializer.serializeToString(deployMeta, null).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
        // Read after the try block because closing the ZipOutputStream writes the zip's central
        // directory; bytes taken earlier would not form a complete archive.
        return out.toByteArray();
    }

    /**
     * 打开导出页面
     *
     * @param masterId 扩展链的主ID
     * @return 打开参数
     */
    public static FormShowParameter show(String masterId) {
        // Unlike the copy and new dialogs, no close callback is set, since this dialog returns
        // nothing.
        FormShowParameter param = new FormShowParameter();
        param.setFormId(FORM_NUMBER);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam(PARAM_MASTER_ID, masterId);
        return param;
    }
}
