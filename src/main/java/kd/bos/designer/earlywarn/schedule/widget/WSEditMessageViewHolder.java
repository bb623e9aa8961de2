/*
 * Binds a warn schedule's message settings to a form: the model fields, the combo controls and a
 * page cache. init copies a WarnMessageConfig into the fields, and assemble builds a new config
 * from the fields and the cache and puts it back on the schedule. The cache holds state shared
 * between calls: the selected receiver types as JSON, and the channel list that setMessageType
 * writes and getSendTypes reads. So setMessageType has to run before assemble. Merge content is
 * stored either as serialized MessageContent JSON or as plain text, depending on
 * ParamsUtils.isUserNewWarnScheme().
 */
package kd.bos.designer.earlywarn.schedule.widget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.utils.MulilangConfig;
import kd.bos.designer.earlywarn.utils.ParamsUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.warnschedule.MessageContent;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnReader;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 预警调度设置-编辑消息视图持有者
 */
public class WSEditMessageViewHolder {

    private static final String MSG_TYPE_CENTER = "msg_type_center";
    private static final String MSG_TYPE_YZJ = "msg_type_yzj";
    private static final String MSG_TYPE_SMS = "msg_type_sms";
    private static final String MSG_TYPE_EMAIL = "msg_type_email";
    private static final String MSG_TYPE_QYWEIXIN = "msg_type_qyweixin";

    /**
     * 接收人
     */
    public static final String MSG_RECEIVER = "msg_receiver";
    /**
     * 消息标题
     */
    public static final String MSG_TITLE = "msg_title";

    /**
     * Model key of the boolean flag for merged sending; checkData and assemble read it through
     * getBooleanValue.
     */
    private static final String MSG_MERGE_MSG = "merge_msg";

    /**
     * 消息内容单条
     */
    public static final String MSG_SINGLE_CONTENT = "msg_single_content";
    /**
     * 消息内容合并
     */
    public static final String MSG_MERGE_CONTENT = "msg_merge_content";

    /**
     * 已选接收人缓存
     */
    private static final String SELECTED_RECEIVER_CACHE = "selected_receiver_cache";

    /**
     * Resource project passed to ResManager for the tip texts shown by checkData.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    /**
     * View, model and cache all come from the constructor; every method here reads and writes
     * through them and keeps no other state.
     */
    private IFormView view;
    private IDataModel model;
    private IPageCache cache;
    /**
     * 消息渠道
     */
    private static final String MSG_CHANNEL = "msg_channel";
    /**
     * Model key whose value is a comma-separated list of channel values, split apart again in
     * getSendTypes.
     */
    private static final String MSG_TYPE = "msg_type";
    private static final String QUICK_PROCESS = "quick_process";
    /**
     * 合并字段下拉框
     */
    private static final String GROUP_FIELD = "groupfield";
    /**
     * 多语言下拉框
     */
    private static final String LANG_COMBO = "langcombo";

    //公有构造器
    public WSEditMessageViewHolder(IFormView view, IDataModel model, IPageCache cache) {
        this.cache = cache;
        this.model = model;
        this.view = view;
    }


    /**
     * 初始化视图持有者
     */
    public void init(WarnScheduleMetadata meta) {
        // Fills the combos before setting values: setMessageType loads the channel items and
        // caches the channel list, and the group-field items are loaded before GROUP_FIELD is set.
        WarnSchedule warnSchedule = meta.getWarnSchedule();
        WarnMessageConfig config = warnSchedule.getMessageConfig();
        // A schedule without a message config gets an empty one, so the getters below have an
        // object to read.
        config = config == null ? new WarnMessageConfig() : config;
        setMessageType(config.getSendTypes());
        String msgTypes = config.getSendTypeNumbers();
        model.setValue(MSG_TYPE, msgTypes);
        setSelectedReceiverTypes(config.getReceiverTypes());
        model.setValue(MSG_TITLE, config.getTitle());
        model.setValue(MSG_MERGE_MSG, config.isMergeSendMessage());
        model.setValue(MSG_SINGLE_CONTENT, config.getSingleContent());
        model.setValue(QUICK_PROCESS, config.isQuickProcessing());
        // Writes the config-level merge content first; setMsgContentByLang may then replace title,
        // single content and merge content with the entry for the current language.
        setMergeMessage(config, null);
        setMsgContentByLang(config);
        //初始化合并字段下拉框
        initGroupFieldCombo(meta.getWarnSchedule().getEarlyWarnId());
        model.setValue(GROUP_FIELD, config.getGroupField());

    }

    /**
     * 按当前语言设置消息标题和消息正文
     */
    private void setMsgContentByLang(WarnMessageConfig config) {

        // Only the first entry whose language type equals the LANG_COMBO value is applied. If
        // nothing matches, the config-level values written by init stay.
        List<MulilangConfig> mulilangConfigs = config.getMulilangConfigs();
        String langValue = model.getValue(LANG_COMBO).toString();
        for (MulilangConfig mulilangConfig : mulilangConfigs) {
            if (mulilangConfig.getLangType().equals(langValue)) {
                model.setValue(MSG_TITLE, mulilangConfig.getTitle());
                model.setValue(MSG_SINGLE_CONTENT, mulilangConfig.getSingleContent());
                setMergeMessage(config, mulilangConfig);
                break;
            }
        }
    }

    /**
     * Language-specific content wins over config-level content. The MessageContent falls back only
     * when it is null, but the merge text also falls back when it is blank. With mulilangConfig
     * null, both by-language values are null, so the config's own merge content and merge text are
     * used.
     */
    private void setMergeMessage(WarnMessageConfig config, MulilangConfig mulilangConfig) {
        MessageContent messageContentByLang = mulilangConfig == null ? null : mulilangConfig.getMessageContent();
        String mergeContentByLang = mulilangConfig == null ? null : mulilangConfig.getMergeContent();
        MessageContent newContent = messageContentByLang != null ? messageContentByLang : config.getMergeMessageContent();
        String oldMergeContent = StringUtils.isNotBlank(mergeContentByLang) ? mergeContentByLang : config.getMergeContent();
        // In the new scheme the field holds MessageContent JSON. When no structured content
        // exists, the old text is wrapped as the message head so the field is still valid JSON.
        if (ParamsUtils.isUserNewWarnScheme()) { // 新方案
            if (newContent != null) {
                model.setValue(MSG_MERGE_CONTENT, SerializationUtils.toJsonString(newContent));
            } else { // 以防出现老方案转过来情况
                MessageContent messageContent = new MessageContent();
                messageContent.setMessageHead(oldMergeContent);
                model.setValue(MSG_MERGE_CONTENT, SerializationUtils.toJsonString(messageContent));
            }
        } else { // 老方案
            // In the old scheme the field holds plain text. The head of the structured content is
            // used only when the old text is blank.
            if (StringUtils.isBlank(oldMergeContent) && newContent != null) { // 新方案转过来的情况
                model.setValue(MSG_MERGE_CONTENT, newContent.getMessageHead());
            } else {
                model.setValue(MSG_MERGE_CONTENT, oldMergeContent);
            }
        }
    }

    /**
     * 初始化合并字段下拉框
     */
    private void initGroupFieldCombo(String earlyWarnId) {

        // Each early return leaves the group-field combo with whatever items it already had.
        if (StringUtils.isBlank(earlyWarnId)) {
            return;
        }
        //根据预警方案id加载预警元数据
        EarlyWarnMetadata earlyWarn = EarlyWarnReader.loadMeta(earlyWarnId, true);
        if (null == earlyWarn) {
            return;
        }
        String dataSourceId = earlyWarn.getWarnElement().getDataSourceId();
        if (StringUtils.isBlank(dataSourceId)) {
            return;
        }
        //进行字段最后设置
        setComboItems(dataSourceId);
    }

    /**
     * 获取合并字段下拉框数据
     *
     * @param dataSourceId 数据集id
     */
    public void setComboItems(String dataSourceId) {
        if (StringUtils.isBlank(dataSourceId)) {
            return;
        }
        //根据动态形态类型dataEntityType获取其属性集合PropertyCollection
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(dataSourceId);
        DataEntityPropertyCollection properties = mainEntityType.getProperties();
        List<ComboItem> comboItems = getFieldListCombo(properties, false, null);
        // The literal here is the same key as GROUP_FIELD.
        ComboEdit comboEdit = this.view.getControl("groupfield");
        comboEdit.setComboItems(comboItems);
    }

    /**
     * 得到所有字段包括其基础资料下的字段（基础资料只有一层，不会有多层的）
     * @param onlySimpleProp 是否只取简单属性
     */
    private List<ComboItem> getFieldListCombo(DataEntityPropertyCollection properties,
                                              boolean onlySimpleProp, IDataEntityProperty parentProp) {
        // Lists simple properties, plus the simple properties of each basedata property one level
        // down. The recursive call passes onlySimpleProp as true, so complex properties inside
        // basedata are never expanded. Example: basedata "customer" (caption "Customer") with
        // child "name" (caption "Name") gives value "customer.name" and caption "Customer.Name".
        List<ComboItem> comboItemList = new ArrayList<>();
        if (CollectionUtils.isEmpty(properties)) { //不包含任何属性
            return comboItemList;
        }
        //获取简单属性
        List<ISimpleProperty> simpleProperties = properties.getSimpleProperties(false);
        //获取复杂属性
        List<IComplexProperty> complexProperties = properties.getComplexProperties(false);
        /*
         * 简单属性处理
         */
        if (CollectionUtils.isNotEmpty(simpleProperties)) {
            for (ISimpleProperty simpleProperty : simpleProperties) {
                LocaleString displayName = simpleProperty.getDisplayName();
                String propertyName = simpleProperty.getName();
                // Properties without a display name or with a blank name are skipped, so they
                // cannot be chosen as a group field.
                if (null == displayName || StringUtils.isBlank(propertyName)) { //属性不满足取值条件，则跳过本次取值
                    continue;
                }
                //处理基础资料明细下简单属性
                if (parentProp != null) {
                    //备注：各语言编辑要显示为：xxx.xxx
                    propertyName = parentProp.getName() + '.' + propertyName;
                    // The caption is joined from the current locale values only, so the new
                    // LocaleString carries just that one text.
                    displayName = new LocaleString(parentProp.getDisplayName().getLocaleValue() + '.' + displayName.getLocaleValue());
                }
                ComboItem comboItem = new ComboItem(displayName, propertyName);
                comboItemList.add(comboItem);
            }
        }
        /*
         * 基础资料属性处理
         */
        if (!onlySimpleProp && CollectionUtils.isNotEmpty(complexProperties)) {
            for (IComplexProperty complexProperty : complexProperties) {
                // Complex properties that are not BasedataProp add nothing to the list.
                if (complexProperty instanceof BasedataProp) {
                    String propertyName = complexProperty.getName();
                    LocaleString displayName = complexProperty.getDisplayName();
                    if (null == displayName) { //展示名称为空暂时不加入集合
                        continue;
                    }
                    if (StringUtils.isBlank(propertyName)) { //属性为空，跳过此次取值
                        continue;
                    }
                    IDataEntityType baseDataEntityType = complexProperty.getComplexType();
                    //递归获取基础资料子属性
                    comboItemList.addAll(getFieldListCombo(baseDataEntityType.getProperties(), true, complexProperty));
                }
            }
        }
        return comboItemList;
    }

    /**
     * 设置消息类型
     */
    public void setMessageType(List<WarnMessageSendType> sendTypes) {
        // Builds the send-type combo in this order: first "message_center", then the enabled
        // channels loaded from msg_channel, then the saved send types that are not among them. The
        // same list, with message_center added, is cached as JSON under "earlywarn_msg_channel"
        // for getSendTypes.
        List<WarnMessageSendType> msgChannelItem = getMsgChannelItem();
        List<String> msgChannelValues = new ArrayList<>(msgChannelItem.size());
        List<ComboItem> comboEditList = new ArrayList<>(msgChannelItem.size());
        // 消息中心
        ComboItem center = new ComboItem();
        center.setValue("message_center");
        String centerType = ResManager.loadKDString("消息中心", "WSEditMessageViewHolder_5", "bos-earlywarn", new Object[0]);
        center.setCaption(new LocaleString(centerType));
        comboEditList.add(center);
        // 渠道添加
        for (WarnMessageSendType type : msgChannelItem) {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(type.getValue());
            msgChannelValues.add(type.getValue());
            comboItem.setCaption(new LocaleString(type.getName()));
            comboEditList.add(comboItem);
        }
        for (WarnMessageSendType sendType : sendTypes) {
            // A saved type is appended only if it has a blank id, its real send type is not one of
            // the loaded channel values, and it is not message_center. This keeps a previously
            // saved type selectable even when it is absent from the loaded channel list.
            if (StringUtils.isBlank(sendType.getId()) && !msgChannelValues.contains(sendType.getRealSendType()) && !StringUtils.equals(sendType.getValue(), "message_center")) {
                ComboItem comboItem = new ComboItem();
                comboItem.setValue(sendType.getValue());
                comboItem.setCaption(new LocaleString(sendType.getName()));
                comboEditList.add(comboItem);
                msgChannelItem.add(sendType);
            }
        }
        // Message center is first in the combo but last in the cached list; adding it is what lets
        // getSendTypes resolve the "message_center" value.
        msgChannelItem.add(new WarnMessageSendType(null, centerType, "message_center"));
        ComboEdit comboEdit = this.view.getControl(MSG_TYPE);
        comboEdit.setComboItems(comboEditList);
        cache.put("earlywarn_msg_channel", SerializationUtils.toJsonString(msgChannelItem));
    }


    /**
     * 改变预警方案
     */
    public void changeEarlyWarn() {
        // Switching the warn scheme empties title, single content and merge content, because the
        // existing text may not fit the new scheme.
        model.setValue(MSG_TITLE, "");
        model.setValue(MSG_SINGLE_CONTENT, "");
        model.setValue(MSG_MERGE_CONTENT, "");
        //切换预警方案，把缓存的合并多语言配置清空
        this.view.getPageCache().remove("mulilangConfig");

    }

    /**
     * 返回单条正文
     */
    public String getSingleContent() {
        return StringKit.toSafeString(model.getValue(MSG_SINGLE_CONTENT));
    }

    /**
     * 设置单条正文
     */
    public void setSingleContent(String message) {
        model.setValue(MSG_SINGLE_CONTENT, message);
    }

    /**
     * 返回是否启用快速处理
     */
    public boolean isQuickProcessing() {
        // Unlike getBooleanValue there is no null fallback here: the value is unboxed straight
        // from the cast.
        return (boolean) model.getValue(QUICK_PROCESS);
    }

    /**
     * 设置是否启用快速处理
     */
    public void setQuickProcessing(boolean quickProcessing) {
        model.setValue(QUICK_PROCESS, quickProcessing);
    }

    /**
     * 返回合并消息内容
     */
    public String getMergeContent() {
        return StringKit.toSafeString(model.getValue(MSG_MERGE_CONTENT));
    }

    /**
     * 设置合并消息内容
     */
    public void setMergeContent(String message) {
        model.setValue(MSG_MERGE_CONTENT, message);
    }

    /**
     * 设置已选的接收人类型
     */
    public void setSelectedReceiverTypes(List<WarnMessageReceiverType> list) {
        // A null or empty list is cached as an empty string, which getSelectedReceiverTypes turns
        // back into a new empty list.
        String json = CollectionUtils.isEmpty(list) ? "" : SerializationUtils.toJsonString(list);
        cache.put(SELECTED_RECEIVER_CACHE, json);
        String receiverNames = getReceiverNames(list);
        // The receiver field only displays the names; the full selection lives in the cache. A
        // 30-character name string is shown as its first 25 characters plus "...", 28 characters
        // in all.
        if (receiverNames.length() > 25) {
            receiverNames = receiverNames.substring(0, 25) + "...";
        }
        model.setValue(MSG_RECEIVER, receiverNames);
    }

    /**
     * 获取已选接收人信息
     */
    public List<WarnMessageReceiverType> getSelectedReceiverTypes() {
        String json = cache.get(SELECTED_RECEIVER_CACHE);
        return StringKit.isBlank(json) ? new ArrayList<WarnMessageReceiverType>() :
                SerializationUtils.fromJsonStringToList(json, WarnMessageReceiverType.class);
    }

    private String getReceiverNames(List<WarnMessageReceiverType> list) {
        List<String> names = new LinkedList<String>();
        // Names from all receiver types are flattened in list order before joining.
        for (WarnMessageReceiverType type : list) {
            for (WarnMessageReceiver receiver : type.getReceivers()) {
                names.add(receiver.getName());
            }
        }
        return StringKit.join(names);
    }

    /**
     * 校验数据
     */
    public boolean checkData() {
        // Checks run in a fixed order and stop at the first failure, so only one tip is shown.
        // Merge content is required only when the merge flag is on.
        Object type = model.getValue(MSG_TYPE);
        if (StringUtils.isBlank(type)) {
            view.showTipNotification(ResManager.loadKDString("请选择预警消息发送方式。", "WSEditMessageViewHolder_0", BOS_DESIGNER_PLUGIN, new Object[0]));
            return false;
        }

        // The check is on the display text in MSG_RECEIVER, not on the cached receiver list.
        if (StringUtils.isBlank(model.getValue(MSG_RECEIVER))) {
            view.showTipNotification(ResManager.loadKDString("请选择预警消息接收人。", "WSEditMessageViewHolder_4", BOS_DESIGNER_PLUGIN, new Object[0]));
            return false;
        }

        if (StringKit.isBlank(getTitle())) {
            view.showTipNotification(ResManager.loadKDString("请设置预警消息标题。", "WSEditMessageViewHolder_1", BOS_DESIGNER_PLUGIN, new Object[0]));
            return false;
        }

        if (StringKit.isBlank(getSingleContent())) {
            view.showTipNotification(ResManager.loadKDString("请设置预警内容。", "WSEditMessageViewHolder_2", BOS_DESIGNER_PLUGIN, new Object[0]));
            return false;
        }

        if (getBooleanValue(MSG_MERGE_MSG)) {
            if (StringKit.isBlank(getMergeContent())) {
                view.showTipNotification(ResManager.loadKDString("请设置合并预警内容。", "WSEditMessageViewHolder_3", BOS_DESIGNER_PLUGIN, new Object[0]));
                return false;
            }
        }
        return true;
    }

    /**
     * 设置消息主题
     */
    public void setTitle(String title) {
        model.setValue(MSG_TITLE, title);
    }

    /**
     * 返回消息标题
     */
    public String getTitle() {
        return StringKit.toSafeString(model.getValue(MSG_TITLE));
    }

    /**
     * A null model value counts as false.
     */
    private boolean getBooleanValue(String key) {
        Boolean value = (Boolean) model.getValue(key);
        return value == null ? false : value;
    }

    private List<WarnMessageSendType> getSendTypes() {
    	// Relies on the list that setMessageType cached; the JSON is read back here.
    	String msgChannel = cache.get("earlywarn_msg_channel");
        List<WarnMessageSendType> types = SerializationUtils.fromJsonStringToList(msgChannel, WarnMessageSendType.class);
        String type = (String) model.getValue(MSG_TYPE);
        String[] splitType = StringUtils.split(type, ",");
        List<WarnMessageSendType> resultTypes = new ArrayList<>();
        // Each selected value maps to the first cached type with an equal value, kept in selection
        // order; values with no match are dropped. Example: "message_center,sms" gives the cached
        // message-center entry, plus the sms entry if one was cached.
        for (String typeNumber : splitType) {
            for (WarnMessageSendType messageSendType : types) {
                if (StringUtils.equals(typeNumber, messageSendType.getValue())) {
                    resultTypes.add(messageSendType);
                    break;
                }
            }
        }
        return resultTypes;
    }

    /**
     * 汇聚数据
     */
    public void assemble(WarnScheduleMetadata meta) {
        // A new config replaces the schedule's config as a whole, so any setting not copied here
        // is not carried over from the old config.
        WarnMessageConfig config = new WarnMessageConfig();
        config.setSendTypes(getSendTypes());
        config.setReceiverTypes(getSelectedReceiverTypes());
        config.setTitle(getTitle());
        config.setSingleContent(getSingleContent());// 单条内容
        config.setMergeSendMessage(getBooleanValue(MSG_MERGE_MSG));
        config.setQuickProcessing(getBooleanValue(QUICK_PROCESS));
        config.setMulilangConfigs(getMulilangConfigs());
        String mergeContent = StringKit.toSafeString(model.getValue(MSG_MERGE_CONTENT));
        // The new scheme stores the parsed MessageContent and the group field. The old scheme
        // stores only the message head as text and leaves the group field unset.
        if (ParamsUtils.isUserNewWarnScheme()) {
            config.setMergeMessageContent(getMergeMessageContent(mergeContent));
            //合并字段
            config.setGroupField(getGroupFieldValue());
        } else {
            MessageContent content = getMergeMessageContent(mergeContent);
            config.setMergeContent(content.getMessageHead());
        }
        WarnSchedule schedule = meta.getWarnSchedule();
        schedule.setMessageConfig(config);
    }

    private List<MulilangConfig> getMulilangConfigs() {
        // Reads "mulilangConfigList" from this holder's cache; a blank entry yields an empty list.
        String mulilangConfigStr = cache.get("mulilangConfigList");
        if (StringUtils.isBlank(mulilangConfigStr)) {
            return new ArrayList<>();
        }
        List<MulilangConfig> mulilangConfigs = SerializationUtils.fromJsonStringToList(mulilangConfigStr, MulilangConfig.class);
        for (MulilangConfig mulilangConfig : mulilangConfigs) {
            // Each entry's merge-content string is parsed the same way as the main merge field,
            // then stored structured or as head text according to the scheme flag.
            MessageContent mergeMessageContent = getMergeMessageContent(mulilangConfig.getMergeContent());
            if (ParamsUtils.isUserNewWarnScheme()) {
                mulilangConfig.setMessageContent(mergeMessageContent);
            } else {
                mulilangConfig.setMergeContent(mergeMessageContent.getMessageHead());
            }
        }
        return mulilangConfigs;
    }

    private MessageContent getMergeMessageContent(String mergeContent) {
        MessageContent content;
        try {
            // Any parse failure, such as plain old-scheme text, falls back to wrapping the raw
            // string with the one-argument constructor, so text that is not JSON is still
            // accepted.
            content = SerializationUtils.fromJsonString(mergeContent, MessageContent.class);
        } catch (Exception e) {
            content = new MessageContent(mergeContent);
        }
        return content;
    }

    private String getGroupFieldValue() {
        return StringKit.toSafeString(model.getValue(GROUP_FIELD));
    }

    private List<WarnMessageSendType> getMsgChannelItem() {
        // Loads every msg_channel record with id, number, name and enable, then keeps only enabled
        // ones whose number is not "sysnotice", compared case-insensitively.
        DynamicObject[] channelArray = BusinessDataServiceHelper.load(MSG_CHANNEL, "id, number, name, enable", null);
        List<WarnMessageSendType> typeItemList = new ArrayList<>(10);
        if (channelArray != null && channelArray.length > 0) {
            for (DynamicObject channelDo : channelArray) {
                String name = channelDo.getString("name");
                String number = channelDo.getString("number");
                boolean enable = channelDo.getBoolean("enable");
                if (enable && !"sysnotice".equalsIgnoreCase(number)) {
                    // The record's primary key becomes the id, so loaded channels have a non-blank
                    // id, unlike the saved extra types accepted in setMessageType.
                    WarnMessageSendType msgType = new WarnMessageSendType(channelDo.getPkValue(), name, number);
                    typeItemList.add(msgType);
                }
            }
        }
        return typeItemList;
    }
}
