/**
 * Stand-in for the host platform's MetadataDao: looks metadata up in the store (entity objects are
 * rows of {@code bos_entityobject}, their fields come from the entity definitions) and deploys
 * deploy files.
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EmailProp;
import kd.bos.entity.property.TelephoneProp;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MetadataDao {

    private static final String ENTITY_OBJECT = "bos_entityobject";

    /**
     * 由编码取元数据ID，不存在时返回null
     */
    public static String getIdByNumber(String number, MetaCategory category) {
        DynamicObject row = QueryServiceHelper.queryOne(tableOf(category), "id",
                new QFilter[] { new QFilter("number", "=", number) });
        return row == null ? null : row.getString("id");
    }

    /**
     * 读取运行时元数据：实体的字段
     */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        DynamicObject row = QueryServiceHelper.queryOne(tableOf(category), "number",
                new QFilter[] { new QFilter("id", "=", id) });
        if (row == null) {
            return null;
        }
        List<EntityItem<?>> items = new ArrayList<>();
        for (IDataEntityProperty prop : EntityMetadataCache.getDataEntityType(row.getString("number"))
                .getAllFields().values()) {
            EntityItem<?> item = prop instanceof EmailProp ? new EmailField()
                    : prop instanceof TelephoneProp ? new TelephoneField() : new EntityItem<Object>();
            item.setKey(prop.getName());
            items.add(item);
        }
        EntityMetadata meta = new EntityMetadata();
        meta.setItems(items);
        return meta;
    }

    /**
     * 部署DC-XML格式的部署文件，逐个部署其中的设计时元数据
     */
    public static void deployMetadata(String content) {
        DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());
        serializer.setColloctionIgnorePKValue(true);
        DeployMetadata deployMeta = (DeployMetadata) serializer.deserializeFromString(content, null);
        for (DesignMeta meta : deployMeta.getDesignMetas()) {
            meta.deploy();
        }
    }

    private static String tableOf(MetaCategory category) {
        switch (category) {
            case Entity:
            default:
                return ENTITY_OBJECT;
        }
    }
}
