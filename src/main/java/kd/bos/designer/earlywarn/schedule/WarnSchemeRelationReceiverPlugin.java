/*
 * Backs a dialog where the user picks fields of a data source entity whose values name the
 * receivers of a warning message. When new data is created, it reads the entity number from a
 * custom parameter and fills the field combo with person, org, phone and email fields, skipping
 * fields under link entries. It stores every candidate as JSON in the page cache and pre-fills the
 * entry rows with receivers passed in as JSON. Clicking OK maps each row's field key back to the
 * cached candidates and returns that list to the parent. The page cache is the only state shared
 * between creation and the click handler, so OK returns an empty list whenever initialization
 * stopped early.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.RelationReceiverTypeEnum;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnScheduleRelationReceiver;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.UserProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.EmailField;
import kd.bos.metadata.entity.commonfield.TelephoneField;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * <p>
 * 关联字段页面
 */
public class WarnSchemeRelationReceiverPlugin extends AbstractFormPlugin {

    /** 字段类型 */
    private static final String FIELD_RELATION_TYPE = "relationtype";

    /** 字段key */
    private static final String FIELD_FIELD = "field";

    /** 关联接受人分录 */
    private static final String RELATION_ENTRY = "relationentry";

    /** 确定按钮 */
    private static final String BTN_OK = "btnok";

    private static final String BTN_CLEAR = "buttonclear";

    /**
     * Custom parameter holding the number of the entity whose fields are offered.
     */
    private static final String PARAM_DATA_SOURCE = "dataSource";
    private static final String BOS_USER = "bos_user";
    private static final String BOS_ORG = "bos_org";
    /**
     * Custom parameter holding a JSON array of WarnMessageReceiver already chosen by the caller.
     */
    private static final String CUSTOM_PARAM = "existed_relation_receivers";

    /** 当前实体下的所有字段缓存是key*/
    private static final String FIELD_CACHE_KEY = "relation_all_fields";

    @Override
    public void registerListener(EventObject e) {
        // Both buttons are handled in click(); without this registration neither one reacts.
        this.addClickListeners(new String[] {BTN_OK, BTN_CLEAR});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String dataSource = (String)parameter.getCustomParam(PARAM_DATA_SOURCE);
        // With no entity number there is no combo and no cache, so a later OK returns an empty
        // list.
        if(StringUtils.isBlank(dataSource)) {
            return;
        }
        // Holds the full keys offered in the combo, such as "entryentity.mobile", and is used to
        // reject receivers whose field is no longer available.
        List<String> comboValues = this.initRelationFieldCombo(dataSource);
        // 已经存在的联系人信息
        Object existedReceivers = parameter.getCustomParam(CUSTOM_PARAM);
        if(existedReceivers == null) {
            return;
        }
        List<WarnMessageReceiver> receivers = SerializationUtils.fromJsonStringToList(existedReceivers.toString(), WarnMessageReceiver.class);
        if(CollectionUtils.isEmpty(receivers)) {
            return;
        }
        StringBuilder notExistField = new StringBuilder();
        int index = 0;
        // Receivers whose field is no longer offered get no row and are only named in the tip. The
        // entry already has row 0 as a placeholder, so the first accepted receiver fills it and
        // each later one creates a row. Example: receivers A, B (missing) and C put A in row 0,
        // skip B and put C in a new row 1, because index counts accepted receivers only.
        for(WarnMessageReceiver receiver : receivers) {
            String field = receiver.getField();
            if(!comboValues.contains(field)) {
                notExistField.append(receiver.getFieldName()).append('(').append(field).append(")、");
                continue;
            }
            int newEntryRow = 0;
            // 当字段不存在时，会出现占位空行，可以直接选中第0行的字段
            if(index > 0) {
                newEntryRow = this.getModel().createNewEntryRow(RELATION_ENTRY);
            }
            this.getModel().setValue(FIELD_FIELD, field, newEntryRow);
            // entry序号
            index++;
        }
        if(notExistField.length() > 0) {
            // Removes the trailing "、" added after the last missing field.
            notExistField.deleteCharAt(notExistField.length() -1);
            this.getView().showTipNotification(String.format(ResManager.loadKDString("单据字段：%s不在下拉列表中，请重新选择。",
                    "WarnSchemeRelationReceiverPlugin_1", "bos-earlywarn"), notExistField.toString()));
        }
    }

    private List<String> initRelationFieldCombo(String dataSource) {
        List<String> comboValues = new ArrayList<>();
        // The design-time items are scanned because telephone and email fields are recognised here
        // by their field class, while person and org fields are recognised from the runtime
        // properties below.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(dataSource, MetaCategory.Entity), MetaCategory.Entity);
        List<EntityItem<?>> items = entityMetadata.getItems();
        Map<String, RelationReceiverTypeEnum> phoneAndEmailFields = new HashMap<>();
        for(EntityItem<?> item : items) {
            // 移动电话字段
            if(item instanceof TelephoneField) {
                phoneAndEmailFields.put(item.getKey(), RelationReceiverTypeEnum.PHONE);
            }
            // 邮箱字段
            else if(item instanceof EmailField) {
                phoneAndEmailFields.put(item.getKey(), RelationReceiverTypeEnum.EMAIL);
            }
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(dataSource);
        Map<String, IDataEntityProperty> allFields = entityType.getAllFields();
        List<ComboItem> fieldCombos = new ArrayList<>();
        List<WarnScheduleRelationReceiver> allRelationField = new ArrayList<>();
        for(IDataEntityProperty property : allFields.values()) {
            // 关联字段
            if(property.getParent() instanceof LinkEntryType) {
                continue;
            }
            String propertyName = property.getName();
            RelationReceiverTypeEnum relationTypeEnum = null;
            // The checks run in order person, org, then phone or email, so a property gets the
            // first type it matches.
            if(this.isUserField(property)) {
                relationTypeEnum = RelationReceiverTypeEnum.PERSON;
            } else if(this.isOrgField(property)) {
                relationTypeEnum = RelationReceiverTypeEnum.ORG;
            } else if(phoneAndEmailFields.containsKey(propertyName)) {
                relationTypeEnum = phoneAndEmailFields.get(propertyName);
            }
            if(relationTypeEnum != null) {
                LocaleString displayName = property.getDisplayName();
                // The combo value and the cached receiver field share this full name, so click()
                // can look up a row's stored value directly.
                String fullPropertyName = this.getFullPropertyName(property);
                fieldCombos.add(new ComboItem(displayName, fullPropertyName));
                comboValues.add(fullPropertyName);
                allRelationField.add(new WarnScheduleRelationReceiver(dataSource, fullPropertyName, displayName.getLocaleValue(),
                        relationTypeEnum));
            }
        }
        // When there is no candidate, the combo is left unchanged and nothing is cached.
        if(CollectionUtils.isEmpty(fieldCombos)) {
            return comboValues;
        }
        ComboEdit comboEdit = this.getView().getControl(FIELD_FIELD);
        comboEdit.setComboItems(fieldCombos);

        this.getPageCache().put(FIELD_CACHE_KEY, SerializationUtils.toJsonString(allRelationField));
        return comboValues;
    }

    /**
     * Header fields keep their bare name, and entry fields are prefixed with the entry name, e.g.
     * "entryentity.mobile". When the entry's parent is a SubEntryType, that parent's name is used
     * as the prefix instead.
     */
    private String getFullPropertyName(IDataEntityProperty property) {
        IDataEntityType entryEntity = property.getParent();
        IDataEntityType subEntryEntity = null;
        if(entryEntity instanceof EntryType) {
            subEntryEntity = entryEntity.getParent();
            if(subEntryEntity instanceof SubEntryType) {
                return subEntryEntity.getName() + "." + property.getName();
            }
            return entryEntity.getName() + "." + property.getName();
        }
        return property.getName();
    }

    /**
     * Matches UserProp, or a single or multi basedata property whose base entity is bos_user.
     */
    private boolean isUserField(IDataEntityProperty property) {
        if(property instanceof UserProp) {
            return true;
        } else if(property instanceof BasedataProp && BOS_USER.equals(((BasedataProp)property).getBaseEntityId())) {
            return true;
        }
        return property instanceof MulBasedataProp && BOS_USER.equals(((MulBasedataProp)property).getBaseEntityId());
    }

    private boolean isOrgField(IDataEntityProperty property) {
        // Org fields count only when their org function equals "01". The multi basedata branch
        // also requires bos_org as the base entity.
        if(property instanceof OrgProp && StringUtils.equals(((OrgProp)property).getOrgFunc(), "01")) {
            return true;
        }
        return property instanceof MulBasedataProp && BOS_ORG.equals(((MulBasedataProp)property).getBaseEntityId())
                && StringUtils.equals(((MulBasedataProp)property).getOrgFunc(), "01");
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if(StringUtils.equals(BTN_OK, key)) {
            // Rows with a blank field or a key missing from the cache are skipped. Rows that
            // repeat a field each add the same receiver, and the result keeps the order of the
            // rows.
            DynamicObjectCollection collection = this.getModel().getEntryEntity(RELATION_ENTRY);
            Map<String, WarnScheduleRelationReceiver> allFields = this.getAllFields();
            List<WarnScheduleRelationReceiver> receivers = new ArrayList<>();
            // getAllFields() returns null when nothing was cached, and this check keeps that case
            // from being dereferenced.
            if(CollectionUtils.isNotEmpty(collection) && MapUtils.isNotEmpty(allFields)) {
                // 根据key获取数据
                for(DynamicObject dynamicObject : collection) {
                    String fieldKey = dynamicObject.getString(FIELD_FIELD);
                    if(StringUtils.isBlank(fieldKey)) {
                        continue;
                    }
                    WarnScheduleRelationReceiver relationReceiver = allFields.get(fieldKey);
                    if(relationReceiver == null) {
                        continue;
                    }
                    receivers.add(relationReceiver);
                }
            }
            // The parent receives an empty list, not null, when nothing was chosen.
            this.getView().returnDataToParent(receivers);
            this.getView().close();
        } else if(StringUtils.equals(BTN_CLEAR, key)) {
            // Removes every row of the entry, including the placeholder row.
            this.getModel().deleteEntryData(RELATION_ENTRY);
        }
    }

    /**
     * 从缓存中获取所有关联字段，返回以字段为key的Map
     * @return Map
     */
    private Map<String, WarnScheduleRelationReceiver> getAllFields() {
        String fieldString = this.getPageCache().get(FIELD_CACHE_KEY);
        // A missing cache entry yields null, which click() treats like an empty map.
        if(StringUtils.isBlank(fieldString)) {
            return null;
        }
        List<WarnScheduleRelationReceiver> receiverList = SerializationUtils.fromJsonStringToList(fieldString, WarnScheduleRelationReceiver.class);
        // Keys are full property names, and on a duplicate key the later entry replaces the
        // earlier one instead of throwing.
        return receiverList.stream().collect(Collectors.toMap(WarnScheduleRelationReceiver::getField, Function.identity(), (oldValue, newValue) -> newValue));
    }
}
