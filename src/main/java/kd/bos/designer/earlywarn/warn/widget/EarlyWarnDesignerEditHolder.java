/*
 * The edit panel of the early-warn object designer: shows a tree node's definition in the fields
 * (number, name, data source, condition form, the plugin lists as JSON) and writes the fields back
 * into a metadata object.
 */
package kd.bos.designer.earlywarn.warn.widget;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.form.IFormView;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;

/**
 * 业务预警对象设计器编辑区
 *
 */
public class EarlyWarnDesignerEditHolder {

    private static final String NUMBER = "number";

    private static final String NAME = "name";

    private static final String DATA_SOURCE = "data_source";

    private static final String CONDITION_FORM = "condition_form";

    private static final String PLUGIN_GET_DATA = "plugin_get_data";

    private static final String PLUGIN_WRITE_OUT = "plugin_write_out";

    private static final String PLUGIN_MESSAGE_COMPILER = "plugin_message_compiler";

    private static final String PLUGIN_MESSAGE_HANDLER = "plugin_message_handler";

    private static final String PLUGIN_CUSTOM_RECEIVER = "plugin_custom_receiver";

    /**
     * setEditNode enables or disables all of these together, so a field left out of this list
     * would stay editable on a node the current developer may not modify.
     */
    private static final String[] FIELDS = new String[] { NUMBER, NAME, DATA_SOURCE, CONDITION_FORM,
            PLUGIN_GET_DATA, PLUGIN_WRITE_OUT, PLUGIN_MESSAGE_COMPILER, PLUGIN_MESSAGE_HANDLER, PLUGIN_CUSTOM_RECEIVER };

    /**
     * The designer page's model and view; the holder keeps no values of its own, so getNumber,
     * getName and updateMeta read whatever the fields hold at call time.
     */
    private final IDataModel model;

    private final IFormView view;

    public EarlyWarnDesignerEditHolder(IDataModel model, IFormView view) {
        this.model = model;
        this.view = view;
    }

    /**
     * 显示节点的定义；当前开发商不能修改的节点不可编辑
     */
    public void setEditNode(WarnTreeDataNode node) {
        // Rebuilds the node's full metadata from its design JSON, which carries the full XML, so
        // the fields show the node's complete definition rather than its difference from the
        // parent.
        EarlyWarnMetadata meta = node.deserialize();
        EarlyWarnElement element = meta.getWarnElement();
        model.setValue(NUMBER, meta.getNumber());
        model.setValue(NAME, meta.getName());
        // Metadata keeps entity numbers while the base-data fields take ids, so each number is
        // looked up; a blank number gives null and clears the field.
        model.setValue(DATA_SOURCE, getEntityId(element.getDataSourceId()));
        model.setValue(CONDITION_FORM, getEntityId(element.getConditionFormId()));
        // An empty plugin list is shown as an empty string, not "[]"; getPlugins turns a blank
        // field back into an empty list, so an empty list stays empty after a round trip.
        model.setValue(PLUGIN_GET_DATA, toJson(element.getDataSources()));
        model.setValue(PLUGIN_WRITE_OUT, toJson(element.getWriteOuts()));
        model.setValue(PLUGIN_MESSAGE_COMPILER, toJson(element.getMessageCompilers()));
        model.setValue(PLUGIN_MESSAGE_HANDLER, toJson(element.getMessageHandlers()));
        model.setValue(PLUGIN_CUSTOM_RECEIVER, toJson(element.getCustomReceivers()));
        // canModify comes from the tree holder's newNode: true when the object has no developer id
        // or its developer is the current one.
        view.setEnable(node.isCanModify(), FIELDS);
    }

    public String getNumber() {
        return (String) model.getValue(NUMBER);
    }

    /**
     * The multilingual name field yields an OrmLocaleValue; updateMeta copies it into a
     * LocaleString with fromMap.
     */
    public OrmLocaleValue getName() {
        return (OrmLocaleValue) model.getValue(NAME);
    }

    /**
     * 把编辑区的值写入元数据
     */
    public EarlyWarnMetadata updateMeta(EarlyWarnMetadata meta) {
        // Writes into the meta passed in and returns that same object; properties this method does
        // not set keep their values.
        EarlyWarnElement element = meta.getWarnElement();
        meta.setNumber(getNumber());
        meta.setName(LocaleString.fromMap(getName()));
        // Reverse of getEntityId: the chosen base-data row is reduced to its number, and an empty
        // field stores null.
        element.setDataSourceId(getEntityNumber(DATA_SOURCE));
        element.setConditionFormId(getEntityNumber(CONDITION_FORM));
        element.setDataSources(getPlugins(PLUGIN_GET_DATA));
        element.setWriteOuts(getPlugins(PLUGIN_WRITE_OUT));
        element.setMessageCompilers(getPlugins(PLUGIN_MESSAGE_COMPILER));
        element.setMessageHandlers(getPlugins(PLUGIN_MESSAGE_HANDLER));
        element.setCustomReceivers(getPlugins(PLUGIN_CUSTOM_RECEIVER));
        return meta;
    }

    /**
     * 实体编码对应的实体ID（基础资料字段的值）
     */
    private static String getEntityId(String entityNumber) {
        // A blank number such as "" skips the lookup and returns null.
        return StringKit.isBlank(entityNumber) ? null : MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
    }

    private String getEntityNumber(String key) {
        DynamicObject entity = (DynamicObject) model.getValue(key);
        return entity == null ? null : entity.getString(NUMBER);
    }

    private static String toJson(List<EWPlugin> plugins) {
        // A non-empty list becomes a JSON array of EWPlugin objects, e.g. one registration gives a
        // one-element array.
        return plugins.isEmpty() ? "" : JSON.toJSONString(plugins);
    }

    private List<EWPlugin> getPlugins(String key) {
        String json = (String) model.getValue(key);
        // A blank field gives a new empty list; any other text is parsed as an EWPlugin array, and
        // text that is not such an array makes fastjson throw.
        return StringKit.isBlank(json) ? new ArrayList<>() : JSON.parseArray(json, EWPlugin.class);
    }
}
