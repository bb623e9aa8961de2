/*
 * Edits who receives an early-warning scheme's messages, grouped by receiver type (users, external
 * people, roles, organisations, relation persons and one custom receiver plugin), and returns the
 * edited list to the parent view. On bind, it fills the custom-receiver combo and restores the
 * types passed in the "types" parameter. Each non-custom type keeps its full receiver list as JSON
 * in the page cache under "<type>_receiver", and the form shows only a count and a short name
 * list. The new and edit buttons open a selector preloaded from that cache; closedCallBack
 * converts the selector's result to receivers and goes through setReceiverTypeData again, which
 * refreshes both cache and display. The OK button rebuilds the result from the cache.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.utils.ParamsUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverTypeEnum;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnScheduleOrgReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnScheduleRelationReceiver;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 方案通知对象插件
 */
public class WarnSchemeReceiverPlugin extends AbstractFormPlugin {
    public WarnSchemeReceiverPlugin() {
    }
    /**
     * Custom parameter read from this form's show parameter and passed on unchanged to the
     * relation-person selector.
     */
    private static final String PARAM_DATA_SOURCE = "dataSource";
    /**
     * Custom parameter with the JSON list of WarnMessageReceiverType that were already chosen;
     * getFormShowParameter writes it under the same literal key.
     */
    private static final String PARAM_TYPES_DATA = "types";

    /**
     * Model fields holding the receiver count per type; returnData includes a type only when its
     * count is above zero.
     */
    private static final String USER_TYPE_AMOUNT = "userselectamount";
    private static final String EXTERNAL_TYPE_AMOUNT = "externalselectamount";
    private static final String ROLE_TYPE_AMOUNT = "roleselectamount";
    private static final String ORG_TYPE_AMOUNT = "orgselectamount";
    private static final String RELATION_TYPE_AMOUNT = "relationselectamount";

    /**
     * Model fields holding the display text per type: up to 20 names joined by a full-width comma.
     */
    private static final String USER_TYPE_VALUE = "userselectvalue";
    private static final String EXTERNAL_TYPE_VALUE = "externalselectvalue";
    private static final String ROLE_TYPE_VALUE = "roleselectvalue";
    private static final String ORG_TYPE_VALUE = "orgselectvalue";
    private static final String RELATION_TYPE_VALUE = "relationselectvalue";

    //自定义接收人
    private static final String CUSTOM_TYPE_VALUE = "customselectvalue";

    /**
     * Buttons that open each type's selector; the matching edit button opens the same selector.
     */
    private static final String USER_TYPE_NEW = "userbuttonnew";
    private static final String EXTERNAL_TYPE_NEW = "externalbuttonnew";
    private static final String ROLE_TYPE_NEW = "rolebuttonnew";
    private static final String ORG_TYPE_NEW = "orgbuttonnew";
    private static final String RELATION_TYPE_NEW = "relationbuttonnew";

    /**
     * Edit buttons; click handles each exactly like the new button of the same type.
     */
    private static final String USER_TYPE_EDIT = "userbuttonedit";
    private static final String EXTERNAL_TYPE_EDIT = "externalbuttonedit";
    private static final String ROLE_TYPE_EDIT = "rolebuttonedit";
    private static final String ORG_TYPE_EDIT = "orgbuttonedit";
    private static final String RELATION_TYPE_EDIT = "relationbuttonedit";

    private static final String BTN_OK = "btnok";

    /**
     * Form ids of the selectors; most are also used as the close-callback action id that
     * closedCallBack matches on.
     */
    private static final String BOS_USER_TREE_LIST_F7 = "bos_usertreelistf7";
    private static final String BOS_TEMPLATE_TREE_LIST_F7 = "bos_templatetreelistf7";
    /**
     * The role selector opens the template tree list form, so it uses this separate action id to
     * tell its callback apart.
     */
    private static final String BOS_ROLE_LIST_CALLBACK = "bos_role_tree_list_callback_id";
    private static final String BOS_ORG_RECEIVER_FORM = "bos_warn_org_receiver";
    private static final String BOS_RELATION_RECEIVER_FORM = "bos_warn_relationreceiver";
    private static final String BOS_EXTERNAL_RECEIVER_FORM = "bos_warn_externalreceiver";


    /**
     * Registers every new and edit button plus OK; the custom receiver is a combo field and needs
     * no click listener.
     */
    @Override
    public void registerListener(final EventObject e) {
        this.addClickListeners(new String[]{USER_TYPE_NEW, ROLE_TYPE_NEW, ORG_TYPE_NEW, RELATION_TYPE_NEW, USER_TYPE_EDIT, ROLE_TYPE_EDIT, ORG_TYPE_EDIT, RELATION_TYPE_EDIT, BTN_OK, EXTERNAL_TYPE_NEW, EXTERNAL_TYPE_EDIT});

    }


    /**
     * Restores the previously chosen receivers before the model is bound to the view.
     */
    @Override
    public void beforeBindData(final EventObject e) {

        this.initReceiverTypesCard();
    }

    /**
     * 根据前端保存的已经选择的接受人数据，加载数据并且设置到卡片标注的位置
     */
    private void initReceiverTypesCard() {

        // The custom combo items are loaded first, then the saved selections are written into the
        // fields.
        this.initCustomReceiverComboItem();

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object typeData = formShowParameter.getCustomParam(PARAM_TYPES_DATA);
        // With no "types" parameter nothing is restored, so all counts and texts stay at their
        // model defaults.
        if (StringUtils.isBlank(typeData)) {
            return;
        }

        // 当前已选的接受类型
        List<WarnMessageReceiverType> selectedItems = SerializationUtils
                .fromJsonStringToList((String) typeData, WarnMessageReceiverType.class);

        // Each saved type goes through the same path as a selector result, so cache and display
        // are filled the same way.
        for (WarnMessageReceiverType receiverType : selectedItems) {
            this.setReceiverTypeData(receiverType);
        }
    }

    /**
     * 查询自定义组件列表
     */
    private void initCustomReceiverComboItem() {
        // 当前预警对象编号
        Object earlyWarn = getView().getParentView().getModel().getValue("early_warn");
        // With no early-warn object on the parent form, the combo keeps no items set here and no
        // error is raised.
        if (null == earlyWarn) {
            return;
        }
        String earlyWarnNumber = (String) ((DynamicObject) earlyWarn).get("number");
        // A blank number skips the lookup, so both a blank number and an unknown number end in the
        // exception below.
        EarlyWarnMetadata meta = StringKit.isBlank(earlyWarnNumber) ? null : EarlyWarnMetaServicHelper.loadMetaByNumber(earlyWarnNumber,true);
        if (meta == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("预警对象%s为空或者不存在", "WarnSchemeReceiverPlugin_0", "bos-earlywarn"), earlyWarnNumber));
        }
        EarlyWarnElement earlyWarnElement = meta.getWarnElement();

        List<ComboItem> comboItems = new ArrayList<>();
        // Only enabled plugins are offered; the plugin class name is both the caption and the
        // stored value.
        if (earlyWarnElement != null && earlyWarnElement.getCustomReceivers() != null) {
            List<EWPlugin> customReceiversPlugins = earlyWarnElement.getCustomReceivers();
            customReceiversPlugins.forEach(customReceiversPlugin -> {

                if (customReceiversPlugin.isEnabled()) {
                    // The stored combo value is therefore a class name, which
                    // getCustomReceiverValue later uses as the receiver name.
                    ComboItem comboItem = new ComboItem(new LocaleString(customReceiversPlugin.getClassName()), customReceiversPlugin.getClassName());
                    comboItems.add(comboItem);
                }
            });
        }
        ((ComboEdit) this.getView().getControl(CUSTOM_TYPE_VALUE)).setComboItems(comboItems);
    }


    /**
     * 设置接受人卡片的显示信息
     *
     * @param receiverType 接受人类型
     */
    private void setReceiverTypeData(final WarnMessageReceiverType receiverType) {

        // A null type is ignored; a type with a null or empty receiver list clears that type
        // instead.
        if (receiverType == null) {
            return;
        }

        // For normal types the count is the full list size, the text shows at most 20 names, and
        // handlereceivers runs before the cache write so names it looks up are saved in the cached
        // JSON too.
        List<WarnMessageReceiver> receivers = receiverType.getReceivers();
        String type = receiverType.getType();

        // 如果接受人类型没有值，则不展示，清空缓存
        if (CollectionUtils.isEmpty(receivers)) {
            // Clearing removes the cached list and resets count and text, which makes returnData
            // leave the type out.
            this.clearReceiverTypeData(type);
        } else {

            // The custom type keeps only the first receiver's name in its combo and is never put
            // in the page cache.
            if (WarnMessageReceiverTypeEnum.CustomReceiver == WarnMessageReceiverTypeEnum.getBy(type)) {
                // 自定义接收人只能有一个
                this.getModel().setValue(CUSTOM_TYPE_VALUE, receivers.get(0).getName());
                return;
            }

            // 显示 数量
            this.getModel().setValue(this.getTypeAmountField(type), receivers.size());

            // 显示关系 key为唯一标识 value 为显示的名称
            Map<WarnMessageReceiver, String> relations = new LinkedHashMap<>(20);

            // 处理接受人数据
            this.handlereceivers(receivers, relations);

            // 缓存全量数据
            this.getPageCache().put(this.getCacheTypeKey(type), SerializationUtils.toJsonString(receivers));

            // 显示关系
            String fieldValue = String.join("，", relations.values());
            // 根据是否显示全部，加...
            if (receivers.size() > 20) {
                // Example: 25 receivers give a count of 25 and a text of the first 20 names
                // followed by "，..."; exactly 20 gives no ellipsis.
                fieldValue += "，...";
            }
            // 设置f7值
            this.getModel().setValue(this.getTypeValueField(type), fieldValue);
        }
    }


    /**
     * 处理接受人数据
     */
    private void handlereceivers(final List<WarnMessageReceiver> receivers, final Map<WarnMessageReceiver, String> relations) {
        // 用户 ID集合，未存name值的使用
        Set<Long> emptyNameReceiverIds = new HashSet<>(20);
        // Counts the receivers copied into relations so that at most the first 20 are shown.
        int count = 0;

        for (WarnMessageReceiver receiver : receivers) {
            // Receivers past the twentieth keep whatever name they had and are not looked up.
            if (count == 20) {
                // 只展示前20个
                break;
            }
            String receiverId = receiver.getId();
            String name = receiver.getName();
            if (name == null) {
                // A receiver without a name is taken to be a user with a numeric id; a non-numeric
                // id makes parseLong throw NumberFormatException.
                emptyNameReceiverIds.add(Long.parseLong(receiverId));
            }
            relations.put(receiver, name);
            count++;
        }
        // 用户 ID集合，未存name值的使用 补查
        if (!emptyNameReceiverIds.isEmpty()) {
            // One batched query against bos_user reads only the name field for all receivers that
            // lack one.
            QFilter qFilter = new QFilter("id", "in", emptyNameReceiverIds);
            Map<Object, DynamicObject> emptyNameReceivers = BusinessDataServiceHelper
                    .loadFromCache("bos_user", "name", new QFilter[]{qFilter});
            // Each returned id is matched to a shown receiver by comparing its string form with
            // the receiver's id.
            for (Object emptyNameReceiverId : emptyNameReceivers.keySet()) {
                for (WarnMessageReceiver receiver : relations.keySet()) {
                    String receiverId = receiver.getId();
                    if (StringUtils.equals(emptyNameReceiverId.toString(), receiverId)) {
                        String name = emptyNameReceivers.get(emptyNameReceiverId).getString("name");
                        relations.replace(receiver, name);
                        // The name is also written into the receiver object itself, which is the
                        // same object held in the list that the caller caches.
                        receiver.setName(name);
                        break;
                    }
                }
            }
        }
    }


    /**
     * 清空页面接受人数据
     */
    private void clearReceiverTypeData(String type) {
        // The cache entry is removed for every type, including custom, which never has one.
        this.getPageCache().remove(this.getCacheTypeKey(type));

        // The custom type has no count or text field, so only its combo value is reset.
        if (WarnMessageReceiverTypeEnum.CustomReceiver == WarnMessageReceiverTypeEnum.getBy(type)) {
            this.getModel().setValue(CUSTOM_TYPE_VALUE, "");
            return;
        }

        // A count of zero is what makes returnData skip this type.
        this.getModel().setValue(this.getTypeAmountField(type), 0);
        this.getModel().setValue(this.getTypeValueField(type), "");
    }


    /**
     * Maps each button to its selector; the new and edit buttons of a type behave the same, and OK
     * returns the result.
     */
    @Override
    public void click(final EventObject evt) {

        // The control's key is compared with the button constants; keys not listed fall through
        // with no action.
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        // 选择人员
        if (StringUtils.equals(USER_TYPE_NEW, key) || StringUtils.equals(USER_TYPE_EDIT, key)) {
            this.showUserForm();
        }
        // 外部人员
        else if (StringUtils.equals(EXTERNAL_TYPE_NEW, key) || StringUtils.equals(EXTERNAL_TYPE_EDIT, key)) {
            this.showExternalForm();
        }
        // 选择角色
        else if (StringUtils.equals(ROLE_TYPE_NEW, key) || StringUtils.equals(ROLE_TYPE_EDIT, key)) {
            this.showRoleForm();
        }
        // 选择组织
        else if (StringUtils.equals(ORG_TYPE_NEW, key) || StringUtils.equals(ORG_TYPE_EDIT, key)) {
            this.showOrgForm();
        }
        // 选择关系人员
        else if (StringUtils.equals(RELATION_TYPE_NEW, key) || StringUtils.equals(RELATION_TYPE_EDIT, key)) {
            this.showRelationForm();
        } else if (StringUtils.equals(BTN_OK, key)) {
            // 返回数据给调用界面
            this.returnData();
        }
    }

    /**
     * 返回数据给调用界面
     */
    private void returnData() {

        // Builds the result in enum order, taking receiver lists from the page cache and not from
        // the shortened display text.
        List<WarnMessageReceiverType> types = new ArrayList<>();
        DynamicObject dataEntity = this.getModel().getDataEntity();

        for (WarnMessageReceiverTypeEnum typeEnum : WarnMessageReceiverTypeEnum.values()) {

            if (WarnMessageReceiverTypeEnum.CustomReceiver == typeEnum) {
                // The custom type is included whenever its combo holds a non-blank class name.
                if (StringUtils.isNotBlank(dataEntity.getString(CUSTOM_TYPE_VALUE))) {
                    WarnMessageReceiverType customType = new WarnMessageReceiverType();
                    customType.setType(typeEnum.getId());
                    customType.setReceivers(this.getCustomReceiverValue());
                    types.add(customType);
                }
            } else {
                String typeId = typeEnum.getId();
                // Other types are included only when their count field is positive, so a type with
                // a cleared cache is dropped.
                if (dataEntity.getInt(this.getTypeAmountField(typeId)) > 0) {
                    // 有内容才添加
                    WarnMessageReceiverType receiverType = new WarnMessageReceiverType();
                    receiverType.setType(typeId);
                    receiverType.setReceivers(this.getCacheReceiver(typeId));
                    types.add(receiverType);
                }
            }
        }

        // Sends the list to the parent view's close callback and then closes this form.
        getView().returnDataToParent(types);
        getView().close();
    }

    /**
     * 获取自定义接收人数据
     */
    private List<WarnMessageReceiver> getCustomReceiverValue() {
        // Returns null for a blank combo; returnData only calls this after checking the value is
        // not blank.
        Object value = this.getModel().getValue(CUSTOM_TYPE_VALUE);
        if (StringUtils.isBlank(value)) {
            return null;
        }

        WarnMessageReceiver warnMessageReceiver = new WarnMessageReceiver();
        String receiverType = WarnMessageReceiverTypeEnum.CustomReceiver.getId();
        warnMessageReceiver.setReceiverType(receiverType);
        // The custom receiver's id is the custom type id itself, and the chosen class name goes
        // into its name.
        warnMessageReceiver.setId(receiverType);
        warnMessageReceiver.setName((String) value);
        List<WarnMessageReceiver> warnMessageReceiverList = new ArrayList<>(2);
        warnMessageReceiverList.add(warnMessageReceiver);
        return warnMessageReceiverList;
    }

    /**
     * Maps a receiver type id to its count field; any id other than the five listed ones resolves
     * to the user field.
     */
    private String getTypeAmountField(final String typeId) {

        if (StringUtils.equals(WarnMessageReceiverTypeEnum.User.getId(), typeId)) {
            return USER_TYPE_AMOUNT;
        } else if (StringUtils.equals(WarnMessageReceiverTypeEnum.ExternalPerson.getId(), typeId)) {
            return EXTERNAL_TYPE_AMOUNT;
        } else if (StringUtils.equals(WarnMessageReceiverTypeEnum.Org.getId(), typeId)) {
            return ORG_TYPE_AMOUNT;
        } else if (StringUtils.equals(WarnMessageReceiverTypeEnum.Role.getId(), typeId)) {
            return ROLE_TYPE_AMOUNT;
        } else if (StringUtils.equals(WarnMessageReceiverTypeEnum.RelationPerson.getId(), typeId)) {
            return RELATION_TYPE_AMOUNT;
        }

        // Fallback for ids that match none of the branches above.
        return USER_TYPE_AMOUNT;
    }

    /**
     * Same mapping as getTypeAmountField, but for the display-text fields, with the same user
     * fallback.
     */
    private String getTypeValueField(final String typeId) {

        if (StringUtils.equals(WarnMessageReceiverTypeEnum.User.getId(), typeId)) {
            return USER_TYPE_VALUE;
        } else if (StringUtils.equals(WarnMessageReceiverTypeEnum.ExternalPerson.getId(), typeId)) {
            return EXTERNAL_TYPE_VALUE;
        } else if (StringUtils.equals(WarnMessageReceiverTypeEnum.Org.getId(), typeId)) {
            return ORG_TYPE_VALUE;
        } else if (StringUtils.equals(WarnMessageReceiverTypeEnum.Role.getId(), typeId)) {
            return ROLE_TYPE_VALUE;
        } else if (StringUtils.equals(WarnMessageReceiverTypeEnum.RelationPerson.getId(), typeId)) {
            return RELATION_TYPE_VALUE;
        }

        return USER_TYPE_VALUE;
    }

    /**
     * Opens the user tree list with the cached user ids preselected, so editing starts from the
     * current selection.
     */
    private void showUserForm() {
        List<Object> pkIds = new ArrayList<>();
        List<WarnMessageReceiver> cacheReceiver = this.getCacheReceiver(WarnMessageReceiverTypeEnum.User.getId());
        if (CollectionUtils.isNotEmpty(cacheReceiver)) {
            cacheReceiver.forEach(receiver -> pkIds.add(receiver.getId()));
        }

        ListShowParameter param = this.getCommonListShowParameter();
        param.setFormId(BOS_USER_TREE_LIST_F7);
        param.setBillFormId("bos_user");
        // An empty cache gives an empty array, so nothing is preselected.
        param.setSelectedRows(pkIds.toArray(new Object[0]));
        // The action id is the form id, which closedCallBack routes to handleListReturnData as
        // User.
        CloseCallBack callback = new CloseCallBack(this, BOS_USER_TREE_LIST_F7);
        param.setCloseCallBack(callback);
        this.getView().showForm(param);
    }

    /**
     * Opens the external-person form as a modal, passing the cached external receivers as JSON; an
     * empty cache is sent as an empty list.
     */
    private void showExternalForm() {
        List<WarnMessageReceiver> cacheReceiver = this.getCacheReceiver(WarnMessageReceiverTypeEnum.ExternalPerson.getId());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(BOS_EXTERNAL_RECEIVER_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The external form reads the current selection from this parameter.
        parameter.setCustomParam("existed_external_receivers", SerializationUtils.toJsonString(cacheReceiver));
        CloseCallBack callBack = new CloseCallBack(this, BOS_EXTERNAL_RECEIVER_FORM);
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    /**
     * Opens the role list as the template tree list with perm_role as the bill form, preselecting
     * cached role ids.
     */
    private void showRoleForm() {
        List<Object> pkIds = new ArrayList<>();
        List<WarnMessageReceiver> cacheReceiver = this.getCacheReceiver(WarnMessageReceiverTypeEnum.Role.getId());
        if (CollectionUtils.isNotEmpty(cacheReceiver)) {
            cacheReceiver.forEach(receiver -> pkIds.add(receiver.getId()));
        }

        ListShowParameter parameter = this.getCommonListShowParameter();
        parameter.setFormId(BOS_TEMPLATE_TREE_LIST_F7);
        parameter.setBillFormId("perm_role");
        parameter.setSelectedRows(pkIds.toArray(new Object[0]));
        // Uses the dedicated role action id so the callback is told apart from other list results.
        CloseCallBack callback = new CloseCallBack(this, BOS_ROLE_LIST_CALLBACK);
        parameter.setCloseCallBack(callback);
        this.getView().showForm(parameter);
    }

    /**
     * Converts cached org receivers into WarnScheduleOrgReceiver objects with id, include type and
     * scope; names are not passed.
     */
    private void showOrgForm() {
        List<WarnScheduleOrgReceiver> orgReceivers = new ArrayList<>();
        List<WarnMessageReceiver> cacheReceiver = this.getCacheReceiver(WarnMessageReceiverTypeEnum.Org.getId());
        if (CollectionUtils.isNotEmpty(cacheReceiver)) {
            // The receiver's relationship type becomes the org receiver's include type, which
            // handleOrgReturnData maps back with getIncludeType.
            cacheReceiver.forEach(receiver -> orgReceivers.add(new WarnScheduleOrgReceiver(receiver.getId(), receiver.getRelationshipType(), receiver.getScope())));
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(BOS_ORG_RECEIVER_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("existed_org_receivers", SerializationUtils.toJsonString(orgReceivers));
        CloseCallBack callBack = new CloseCallBack(this, BOS_ORG_RECEIVER_FORM);
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    private void showRelationForm() {

        List<WarnMessageReceiver> cacheReceiver = this.getCacheReceiver(WarnMessageReceiverTypeEnum.RelationPerson.getId());

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(BOS_RELATION_RECEIVER_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Forwards the data source received by this form, which the relation selector needs for
        // the fields it offers.
        parameter.setCustomParam(PARAM_DATA_SOURCE, getView().getFormShowParameter().getCustomParam(PARAM_DATA_SOURCE));
        parameter.setCustomParam("existed_relation_receivers", SerializationUtils.toJsonString(cacheReceiver));
        CloseCallBack callBack = new CloseCallBack(this, BOS_RELATION_RECEIVER_FORM);
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    /**
     * Shared settings for the user and role lists: a 960 by 580 pixel modal, untitled,
     * multi-select lookup with no required selection.
     */
    private ListShowParameter getCommonListShowParameter() {
        ListShowParameter parameter = new ListShowParameter();
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.getOpenStyle().setInlineStyleCss(css);
        parameter.setShowTitle(false);
        // Multi-select lets the returned ListSelectedRowCollection hold several rows, each turned
        // into one receiver.
        parameter.setMultiSelect(true);
        parameter.setLookUp(true);
        parameter.setMustInput(false);
        parameter.setCustomParam("isFromCommonFilterColumn", true);
        return parameter;
    }

    /**
     * Routes each selector's result by action id to the handler for that receiver type.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A blank action id or null return data leaves the current selection and display as they
        // are.
        if (StringKit.isBlank(actionId) || returnData == null) {
            return;
        }
        if (StringUtils.equals(BOS_USER_TREE_LIST_F7, actionId)) {
            this.handleListReturnData((ListSelectedRowCollection) returnData, WarnMessageReceiverTypeEnum.User);
        } else if (StringUtils.equals(BOS_EXTERNAL_RECEIVER_FORM, actionId)) {

            // The external form returns a map from a relation key to a list of receiver ids.
            this.handleExternalReturnData((Map<String, List<String>>) returnData);
        } else if (StringUtils.equals(BOS_ROLE_LIST_CALLBACK, actionId)) {
            this.handleListReturnData((ListSelectedRowCollection) returnData, WarnMessageReceiverTypeEnum.Role);
        } else if (StringUtils.equals(BOS_ORG_RECEIVER_FORM, actionId)) {

            this.handleOrgReturnData((List<WarnScheduleOrgReceiver>) returnData);
        } else if (StringUtils.equals(BOS_RELATION_RECEIVER_FORM, actionId)) {

            this.handleRelationReturnData((List<WarnScheduleRelationReceiver>) returnData);
        }
    }

    /**
     * Turns list selection rows into receivers of the given type and replaces that type's cache
     * and display.
     */
    private void handleListReturnData(final ListSelectedRowCollection returnData, final WarnMessageReceiverTypeEnum receiverType) {

        WarnMessageReceiverType type = new WarnMessageReceiverType();
        type.setType(receiverType.getId());

        // An empty selection sends a type with no receivers, which clears that type.
        if (CollectionUtils.isEmpty(returnData)) {
            this.setReceiverTypeData(type);
        } else {
            List<WarnMessageReceiver> receivers = new ArrayList<>();
            for (ListSelectedRow selectedRow : returnData) {
                // The primary key is turned into a string id and the row's name is stored, so
                // these receivers seldom need the name lookup.
                String id = StringKit.toSafeString(selectedRow.getPrimaryKeyValue());
                String name = selectedRow.getName();
                WarnMessageReceiver receiver = new WarnMessageReceiver();
                receiver.setReceiverType(receiverType.getId());
                receiver.setId(id);
                receiver.setName(name);
                receivers.add(receiver);
            }
            type.setReceivers(receivers);
            this.setReceiverTypeData(type);
        }
    }

    /**
     * Builds external receivers from the map, one per id, and replaces the external type's data.
     */
    private void handleExternalReturnData(final Map<String, List<String>> returnData) {
        WarnMessageReceiverType type = new WarnMessageReceiverType();
        String externalType = WarnMessageReceiverTypeEnum.ExternalPerson.getId();
        type.setType(externalType);
        // An empty map first clears the type; the loop then adds nothing and the empty type is
        // applied again.
        if (MapUtils.isEmpty(returnData)) {
            this.setReceiverTypeData(type);
        }
        List<WarnMessageReceiver> receivers = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : returnData.entrySet()) {
            String key = entry.getKey();
            List<String> entryValue = entry.getValue();
            // Keys with an empty or null id list add no receivers.
            if (CollectionUtils.isEmpty(entryValue)) {
                continue;
            }
            for (String receiverId : entryValue) {
                WarnMessageReceiver messageReceiver = new WarnMessageReceiver();
                messageReceiver.setReceiverType(externalType);
                messageReceiver.setId(receiverId);
                messageReceiver.setName(receiverId);
                // Example: an entry k with ids a and b gives two receivers whose id and name are a
                // and b and whose relation is k.
                messageReceiver.setRelation(key);
                receivers.add(messageReceiver);
            }
        }
        type.setReceivers(receivers);
        this.setReceiverTypeData(type);
    }

    /**
     * Builds org receivers from the org form's result and replaces the org type's data.
     */
    private void handleOrgReturnData(final List<WarnScheduleOrgReceiver> returnData) {
        WarnMessageReceiverType type = new WarnMessageReceiverType();
        String orgType = WarnMessageReceiverTypeEnum.Org.getId();
        type.setType(orgType);
        if (CollectionUtils.isEmpty(returnData)) {
            this.setReceiverTypeData(type);
        }
        List<WarnMessageReceiver> receivers = new ArrayList<>(16);
        for (WarnScheduleOrgReceiver orgReceiver : returnData) {
            WarnMessageReceiver receiver = new WarnMessageReceiver();
            receiver.setReceiverType(orgType);
            receiver.setId(orgReceiver.getPkId());
            // The include type is kept as the relationship type so showOrgForm can send it back on
            // the next edit.
            receiver.setRelationshipType(orgReceiver.getIncludeType());
            receiver.setScope(orgReceiver.getScope());
            receiver.setName(orgReceiver.getName());

            receivers.add(receiver);
        }
        type.setReceivers(receivers);
        this.setReceiverTypeData(type);
    }

    /**
     * Builds relation-person receivers from the relation form's result and replaces that type's
     * data.
     */
    private void handleRelationReturnData(final List<WarnScheduleRelationReceiver> returnData) {
        WarnMessageReceiverType type = new WarnMessageReceiverType();
        String relationType = WarnMessageReceiverTypeEnum.RelationPerson.getId();
        type.setType(relationType);
        if (CollectionUtils.isEmpty(returnData)) {
            this.setReceiverTypeData(type);
        }
        List<WarnMessageReceiver> receivers = new ArrayList<>(16);
        for (WarnScheduleRelationReceiver relationReceiver : returnData) {
            WarnMessageReceiver receiver = new WarnMessageReceiver();
            // The id joins data source and field with a dot, e.g. source bill and field creator
            // give bill.creator.
            receiver.setId(relationReceiver.getDataSource() + "." + relationReceiver.getField());
            receiver.setReceiverType(relationType);
            receiver.setField(relationReceiver.getField());
            receiver.setFieldName(relationReceiver.getFieldName());
            receiver.setDataSource(relationReceiver.getDataSource());
            receiver.setName(relationReceiver.getFieldName());
            // The relation type is stored by its enum id.
            receiver.setRelationshipType(relationReceiver.getRelationTypeEnum().getId());
            receivers.add(receiver);
        }
        type.setReceivers(receivers);
        this.setReceiverTypeData(type);
    }

    /**
     * Page-cache key per type; e.g. type user gives user_receiver.
     */
    private String getCacheTypeKey(final String type) {
        return type + "_receiver";
    }

    private List<WarnMessageReceiver> getCacheReceiver(final String type) {
        String cacheValue = this.getPageCache().get(this.getCacheTypeKey(type));
        // A missing or blank entry gives a new empty list, so callers never receive null from
        // here.
        return StringKit.isBlank(cacheValue) ? new ArrayList<>() : SerializationUtils.fromJsonStringToList(cacheValue, WarnMessageReceiver.class);
    }

    /**
     * 兼容灰度代码  获取打开页面的配置
     */
    public static FormShowParameter getFormShowParameter(String dataSource, List<WarnMessageReceiverType> types, CloseCallBack callBack) {
        // A parameter switch picks the form: when it is off the older receiver form is opened with
        // a filtered type list.
        boolean isUseNewEarlyWarn = ParamsUtils.isUserNewWarnScheme();
        if (!isUseNewEarlyWarn) {
            return getOldFormShowParameter(dataSource, types, callBack);
        }

        FormShowParameter param = new FormShowParameter();
        // The new form is this plugin's form; "types" and "dataSource" are the keys
        // initReceiverTypesCard and showRelationForm read.
        param.setFormId("bos_warn_scheme_receiver");
        param.setCustomParam("types", SerializationUtils.toJsonString(types));
        param.setCustomParam("dataSource", dataSource);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCloseCallBack(callBack);
        return param;
    }

    /**
     * Keeps only the types whose id is user, relation_person or custom_receiver, in their original
     * order.
     */
    private static List<WarnMessageReceiverType> getOldReceiverTypes(List<WarnMessageReceiverType> types) {
        List<WarnMessageReceiverType> oldTypes = new ArrayList<>();
        for (WarnMessageReceiverType type : types) {
            // Types not in this list are dropped from what the older form receives.
            if (type.getType().equals("user") || type.getType().equals("relation_person") || type.getType().equals("custom_receiver")) {
                oldTypes.add(type);
            }
        }
        return oldTypes;
    }

    /**
     * Builds the modal show parameter for the older receiver form using only the filtered types.
     */
    public static FormShowParameter getOldFormShowParameter(String dataSource, List<WarnMessageReceiverType> types, CloseCallBack callBack) {
        List<WarnMessageReceiverType> oldTypes = getOldReceiverTypes(types);
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_warnschedule_receiver");
        // Uses the same parameter keys as the new form, so the caller's callback is set the same
        // way in both cases.
        param.setCustomParam("types", SerializationUtils.toJsonString(oldTypes));
        param.setCustomParam("dataSource", dataSource);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCloseCallBack(callBack);
        return param;
    }
}
