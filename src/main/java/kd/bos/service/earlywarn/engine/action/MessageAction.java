/*
 * Sends early-warning hit rows as notification messages to the configured receivers. execute picks
 * a content compiler and an optional handler, then sends either one merged message per group of
 * rows or one message per row. Receiver ids are gathered into a MessageReceiver from configured
 * users, roles, organizations, relation fields, external phone or email entries and custom
 * receiver plugins. They are attached to MessageInfo objects, split by channel and passed to
 * MessageCenterServiceHelper.batchSendMessages. The isExistMulilangConfig field is shared state:
 * execute resets it, content building sets it, and grouping and the integrity check branch on it.
 */
package kd.bos.service.earlywarn.engine.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.utils.MulilangConfig;
import kd.bos.entity.EntityType;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringTemplateParser;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.YzjPublicNumberInfo;
import kd.bos.entity.earlywarn.warn.events.CustomReceiversArgs;
import kd.bos.entity.earlywarn.warn.events.MergeMessageArgs;
import kd.bos.entity.earlywarn.warn.impl.KDEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.entity.earlywarn.warnschedule.MessageContent;
import kd.bos.entity.earlywarn.warnschedule.MessageContentFields;
import kd.bos.entity.earlywarn.warnschedule.MessageTableColumn;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.RelationReceiverTypeEnum;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverTypeEnum;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.IUserService;
import kd.bos.permission.cache.helper.PermRoleHelper;
import kd.bos.service.ServiceFactory;
import kd.bos.service.earlywarn.engine.MessageReceiver;
import kd.bos.service.earlywarn.engine.OrgReceiver;
import kd.bos.service.earlywarn.impl.DefaultBillMessageCompiler;
import kd.bos.service.earlywarn.impl.DefaultWarnMessageHandler;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageAttachment;
import kd.bos.workflow.engine.msg.info.MessageInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 预警生成消息促发程序，消息发送到预警接受人
 *
 */
public class MessageAction implements IEarlyWarnAction {

  /** 日志 */
  public static final Log log = LogFactory.getLog(MessageAction.class);

  /** 消息模块标识 */
  private static final String BOS_EARLYWARN = "bos-earlywarn";

  /** 逗号（，） */
  private static final char COMMA = ',';

  /**
   引擎日志中本动作的标签
   @return 多语言标签
  */
  private String getActionTag(){
    // Resolves the resource key through EngineLog so that every batch log entry this action writes
    // carries the same multi-language tag.
    return EngineLog.toMultiLangJson("MessageAction_7", BOS_EARLYWARN);
  }

  /**
   * Becomes true once the compiler reports per-language templates. groupMessagesByFieldValue and
   * checkDataIntegrity branch on it, so its value depends on the call order within one execution.
   */
  private boolean isExistMulilangConfig=false;

  @Override
  public void execute(EarlyWarnContext context, EngineLog log) {
    // The field outlives a single call on this instance, so it is cleared first; otherwise a value
    // left by an earlier run would switch later grouping and checks into per-language mode.
    isExistMulilangConfig = false;
    IEarlyWarnMessageCompiler compiler = this.getMessageCompiler(context);
    // getMessageCompiler returns null only when no compiler is registered and the data source is
    // neither BASEDATA nor BILL; nothing is sent or logged then.
    if (null == compiler) {
      return;
    }
    DynamicObjectCollection list = context.getWarnDataList();
    // A null or empty hit list ends the action before any receiver lookup or log entry.
    if (null == list || list.isEmpty()) {
      return;
    }
    WarnSchedule schedule = context.getWarnSchedule();
    boolean needMergeMessage = schedule.getMessageConfig().isMergeSendMessage();
    boolean isQuickProcessing = schedule.getMessageConfig().isQuickProcessing();
    // The handler may be null; both send paths then skip the URL and public-account lookup and
    // send without content links.
    IEarlyWarnMessageHandler handler = this.getMessageHandler(context, isQuickProcessing);
    // A single row is sent individually even when merging is enabled. For example, merge on with 1
    // row goes to doSendSingleMessage, and merge on with 3 rows goes to doSendMergeMessage.
    if ((needMergeMessage) && (list.size() > 1)) {
      // 开启合并且数据多于一条时合并发送，否则逐条发送
      doSendMergeMessage(compiler, handler, list, context,log);
      return;
    }
    doSendSingleMessage(compiler, handler, list, context,log);
  }

  /**
   * 获取二开自定义的消息发送插件，如果没有的话获取型内的缺省插件
   *
   * @param context 插件上下文对象
   * @return 消息插件
   */
  private IEarlyWarnMessageCompiler getMessageCompiler(EarlyWarnContext context) {
    EarlyWarnElement earlyWarn = context.getEarlyWarn();
    // A compiler registered on the early-warn element takes priority over the built-in default,
    // whatever the data source type.
    IEarlyWarnMessageCompiler compiler = earlyWarn.getMessageCompiler();
    if (null != compiler) {
      return compiler;
    }
    // Only BASEDATA and BILL sources get DefaultBillMessageCompiler; any other type yields null,
    // which makes execute return without sending.
    switch (earlyWarn.getDataSourceTypeObj()) {
      case BASEDATA:
      case BILL:
        return new DefaultBillMessageCompiler();
      default:
        return null;
    }
  }

  /**
   * 开启了快捷处理参数，并且没有自定义消息处理插件，获取型内的缺省消息处理插件
   *
   * @param isQuickProcessing 是否开启快捷处理参数
   * @return 快捷处理消息插件
   */
  private IEarlyWarnMessageHandler getMessageHandler(EarlyWarnContext context,
      boolean isQuickProcessing) {
    EarlyWarnElement earlyWarn = context.getEarlyWarn();
    // A registered handler is returned even when quick processing is off. The default handler is
    // created only when quick processing is on and the source is BASEDATA or BILL.
    IEarlyWarnMessageHandler handler = earlyWarn.getMessageHandler();
    if (null != handler) {
      return handler;
    }
    if (!isQuickProcessing) {
      return null;
    }
    switch (earlyWarn.getDataSourceTypeObj()) {
      case BASEDATA:
      case BILL:
        return new DefaultWarnMessageHandler(context);
      default:
        return null;
    }
  }

  /**
   * 合并发送消息
   *
   * @param compiler 获取消息内容和标题的插件
   * @param handler 消息处理插件
   * @param list 预警命中数据
   * @param context 插件上下文对象
   */
  private void doSendMergeMessage(IEarlyWarnMessageCompiler compiler,
      IEarlyWarnMessageHandler handler, DynamicObjectCollection list, EarlyWarnContext context,
      EngineLog log) {

    // Records the start of the merged path before any configuration is read.
    log.logBatch(getActionTag(),EngineLog.toMultiLangJson("MessageAction_8", BOS_EARLYWARN));

    WarnSchedule schedule = context.getWarnSchedule();
    WarnMessageConfig messageConfig = schedule.getMessageConfig();
    String mergeTemplate = messageConfig.getMergeContent();
    String title = messageConfig.getTitle();
    // Placeholder names come from the shared title template and go to getMergeTitle; per-language
    // titles are parsed separately during grouping.
    List<String> titleFields = this.getFieldsByTemplate(title);
    MessageContent messageContent = messageConfig.getMergeMessageContent();
    // Channel codes joined with commas, for example "mc,email"; the same string is logged below
    // and later drives the no-save flag and the channel split.
    String channels = this.getNotifyTypes(messageConfig);

    log.logBatch(getActionTag(),
        EngineLog.toMultiLangWithArgsJson("MessageAction_2", BOS_EARLYWARN,
            Collections.singletonList(channels)));

    // Stays null unless the compiler supplies one; getMessageInfos attaches it only when
    // verifyMessageAttachment accepts it.
    MessageAttachment attachment = null;
    // 合并消息
    Map<DynamicObjectCollection, String> groupMessages = new HashMap<>();
    // Stays null unless per-language templates exist. The send loop below checks this map first,
    // so per-language groups take precedence over groupMessages.
    Map<DynamicObjectCollection, List<MulilangConfig>> mulilangGroupConfigMap = null;
    // One container is shared by grouping, which adds plugin group receivers, and by
    // getAllReceiverIds, which adds common, relation and custom receivers. The same instance must
    // flow through both steps.
    MessageReceiver messageReceiver = new MessageReceiver();
    if (compiler != null) {
      List<MulilangConfig> mulilangConfigTemplates = messageConfig.getMulilangConfigs();
      // The flag is set before buildGroupMessagesByMulilang because groupMessagesByFieldValue
      // reads it to decide whether to fill the per-language map or return plain contents.
      if (compiler.isExistMulilangConfig(context, mulilangConfigTemplates)) {
          isExistMulilangConfig = true;
          mulilangGroupConfigMap = this.buildGroupMessagesByMulilang(compiler, list, context,
              mulilangConfigTemplates, messageReceiver);
      } else {
        // Single-language mode: the result maps each group collection to its merged content
        // string.
        groupMessages = this.getGroupMessages(compiler, list, context, mergeTemplate,
            messageContent, messageReceiver);
      }
      // 构造一个邮件消息的附件对象
      attachment = compiler.getMergeEmailMessageAttachment(context);
      // 插件未返回标题时使用标题模板
      String newMergeTitle =
          compiler.getMergeTitle(title, titleFields, null, context);
      // A blank plugin title falls back to the raw title template so the message still has a title
      // for the integrity check.
      title = StringUtils.isNotBlank(newMergeTitle) ? newMergeTitle : title;
    }
    // 消息处理插件提供的处理结果
    Map<String, String> handleResult = new HashMap<>(3);
    // Loaded once per merged send and handed to the handler, which picks the public account to
    // use.
    List<YzjPublicNumberInfo> yzjPublicNumberList = getYZJPublicNumberList();
    if (null != handler) {
      // The merged builder receives only the context, not a row, so all groups share the same URLs
      // and public account.
      EarlyWarnMessageInfo messageInfo = handler.mergeMessageBuilder(context);
      handleResult = this.getMassageHandleResult(messageInfo, handler, yzjPublicNumberList);
    }
    // 获取人员信息，并存放对应关系
    messageReceiver = this.getAllReceiverIds(list, context, messageReceiver);

    // 消息发送到预警接受人，支持多语言发送
    List<MessageInfo> messageInfos = new ArrayList<>();
    // Each per-language group yields its own messages. Content is passed as empty because the
    // configs carry the text, and receivers are looked up with the same collection object used as
    // the grouping key.
    if (MapUtils.isNotEmpty(mulilangGroupConfigMap)) {
      for (Map.Entry<DynamicObjectCollection, List<MulilangConfig>> entry : mulilangGroupConfigMap
          .entrySet()) {
        messageInfos.addAll(
            getMessageInfos(channels, title, "", entry.getValue(),
            handleResult.get("contentUrl"), handleResult.get("mobContentUrl"),
            messageReceiver.getGroupFieldReceiversByValue(entry.getKey()),
            handleResult.get("publicNumber"), attachment,
            messageReceiver.getCustomReceivers(entry.getKey()), context,true));
      }
    } else if (MapUtils.isNotEmpty(groupMessages)) {
      // Keys are the collection objects created during grouping, or the whole list when no group
      // field exists, so receiver lookups must use those same objects.
      for (Map.Entry<DynamicObjectCollection, String> entry : groupMessages.entrySet()) {
        messageInfos.addAll(
            getMessageInfos(channels, title, entry.getValue(), null,
                handleResult.get("contentUrl"), handleResult.get("mobContentUrl"),
                messageReceiver.getGroupFieldReceiversByValue(entry.getKey()),
                handleResult.get("publicNumber"), attachment,
                messageReceiver.getCustomReceivers(entry.getKey()), context,true));
      }
    }
    // All groups go out in one batch call. Unlike the single path, the merged path does not read
    // the send result and logs no message ids.
    MessageCenterServiceHelper.batchSendMessages(messageInfos);

    log.logBatch(getActionTag(), EngineLog.toMultiLangJson("MessageAction_3", BOS_EARLYWARN));

  }

  /**
   * 根据多语言配置分组构建消息内容
   *
   * @param compiler 消息内容构建插件
   * @param list 数据集合
   * @param context 插件上下文对象
   * @param mulilangConfigs 多语言配置模板
   * @param messageReceiver 接收人
   * @return 分组后的多语言配置
   */
  private Map<DynamicObjectCollection, List<MulilangConfig>> buildGroupMessagesByMulilang(
      IEarlyWarnMessageCompiler compiler, DynamicObjectCollection list, EarlyWarnContext context,
      List<MulilangConfig> mulilangConfigs, MessageReceiver messageReceiver) {
    // 分组构建多语言信息
    Map<DynamicObjectCollection, List<MulilangConfig>> mulilangGroupMessages = new HashMap<>(16);
    // A null messageContent, together with the flag already set, makes groupMessagesByFieldValue
    // fill mulilangGroupMessages; its returned map is ignored here.
    this.groupMessagesByFieldValue(compiler, list, context, null, messageReceiver,
        mulilangConfigs, mulilangGroupMessages);
    // 未得到分组配置时，构建合并后的多语言配置
    if (MapUtils.isEmpty(mulilangGroupMessages)) {
      List<String> mergeFields = new ArrayList<>(16);
      List<String> titleFields = new ArrayList<>(16);
      for (MulilangConfig mulilangConfig : mulilangConfigs) {
        String mergeTemplate = mulilangConfig.getMergeContent();
        // A null merge template is treated as empty, so it contributes no placeholder names.
        mergeTemplate = mergeTemplate == null ? "" : mergeTemplate;
        mergeFields.addAll(getFieldsByTemplate(mergeTemplate));
        titleFields.addAll(getFieldsByTemplate(mulilangConfig.getTitle()));
      }
      List<MulilangConfig> newMulilangConfigs =
          compiler.buildMergeMulilangConfig(mulilangConfigs, mergeFields,
              titleFields, context);
      // An empty result leaves the map empty. The send step then finds both maps empty and sends
      // an empty batch.
      if(CollectionUtils.isNotEmpty(newMulilangConfigs)){
        mulilangGroupMessages.put(list, newMulilangConfigs);
      }
    }
    return mulilangGroupMessages;
  }

  /**
   * 构建分组消息内容
   *
   * @param compiler 消息内容构建插件
   * @param list 数据集合
   * @param context 插件上下文对象
   * @param mergeTemplate 合并消息模板
   * @param messageReceiver 接收人
   * @return 分组后的消息内容
   */
  private Map<DynamicObjectCollection, String> getGroupMessages(IEarlyWarnMessageCompiler compiler,
      DynamicObjectCollection list, EarlyWarnContext context, String mergeTemplate,
      MessageContent messageContent, MessageReceiver messageReceiver) {
    Map<DynamicObjectCollection, String> groupMessages = new HashMap<>();
    // Structured content (head, table, tail) allows grouping by field. A plain merge template
    // produces one message for the whole list, keyed by the list itself.
    if(messageContent != null){
      groupMessages = this.groupMessagesByFieldValue(compiler, list, context, messageContent,
          messageReceiver,null, null);
    }else {
      // A null template becomes empty so the parser sees a string and the compiler still receives
      // a template.
      mergeTemplate = mergeTemplate == null ? "" : mergeTemplate;
      List<String> mergeFields = this.getFieldsByTemplate(mergeTemplate);
      // 构建合并消息内容，支持提前构建
      groupMessages.put(list, compiler.getMergeMessage(mergeTemplate, mergeFields, context));
    }
    return groupMessages;
  }

  /**
   * 根据消息分组字段构建分组消息内容
   *
   * @param compiler 消息内容构建插件
   * @param list 数据集合
   * @param context 插件上下文对象
   * @param messageContent 消息配置
   * @param messageReceiver 接收人
   * @param mulilangConfigs 多语言配置模板
   * @param mulilangGroupMessages 用于存放分组后的多语言配置
   * @return 消息内容
   */
  private Map<DynamicObjectCollection, String> groupMessagesByFieldValue(
      IEarlyWarnMessageCompiler compiler, DynamicObjectCollection list, EarlyWarnContext context,
      MessageContent messageContent, MessageReceiver messageReceiver,
      List<MulilangConfig> mulilangConfigs,
      Map<DynamicObjectCollection, List<MulilangConfig>> mulilangGroupMessages) {
    Map<DynamicObjectCollection, String> contents = new HashMap<>(16);

    // The group field comes from the schedule, not from the content object, so it applies to both
    // single-language and per-language grouping.
    WarnMessageConfig messageConfig = context.getWarnSchedule().getMessageConfig();
    String groupField = messageConfig.getGroupField();
    MessageContentFields contentFields = new MessageContentFields();
    Map<MulilangConfig,MessageContentFields> muilangContentFieldMap= new HashMap<>(16);
    List<String> titleFields = new ArrayList<>(16);
    // In per-language mode every language adds its title placeholders to one shared list, and its
    // content fields go into a map keyed by config. Languages without message content are skipped
    // and get no grouped config.
    if (isExistMulilangConfig) {
      for (MulilangConfig mulilangConfig : mulilangConfigs) {
        titleFields.addAll(getFieldsByTemplate(mulilangConfig.getTitle()));
        MessageContentFields mulilangContentFields =
            this.getMessageContentFields(mulilangConfig.getMessageContent());
        if (mulilangContentFields == null) {
          continue;
        }
        muilangContentFieldMap.put(mulilangConfig, mulilangContentFields);
      }
    } else {
      contentFields = this.getMessageContentFields(messageContent);
    }
    // Without a group field the whole list forms one group. In per-language mode only the map
    // argument is filled and the returned contents stay empty; otherwise contents hold a single
    // entry for the list.
    if (StringUtils.isBlank(groupField)) {
      if (isExistMulilangConfig && muilangContentFieldMap.size() > 0) {
        // 未配置分组字段，统一发送消息
        List<MulilangConfig> newMulilangConfigList =
            compiler.buildGroupMergeMulilangConfig(muilangContentFieldMap, list, titleFields,
                context);
        if (CollectionUtils.isNotEmpty(newMulilangConfigList)) {
          mulilangGroupMessages.put(list, newMulilangConfigList);
        }
      }
      if (!isExistMulilangConfig) {
        contents.put(list,
            compiler.getGroupMergeMessage(
                new MergeMessageArgs(messageContent, contentFields, list, context)));
      }
      return contents;
    }
    // Only the first segment of a dotted group field is checked against the row type, for example
    // entry.org checks entry. The full dotted path is still used to read each row's value.
    String[] splitFields = StringUtils.split(groupField, ".");
    // The type is taken from the first row; callers reach this point only from the merged path,
    // which requires more than one row.
    DynamicObjectType dynamicObjectType = list.get(0).getDynamicObjectType();
    IDataEntityProperty property = dynamicObjectType.getProperties().get(splitFields[0]);
    if (null == property) {
      // A group field naming an unknown property stops the whole send with a KDException that
      // carries the field name.
      throw new KDException(
          String.format(ResManager.loadKDString("字段:%s不存在，请重新配置消息分组依据字段。",
              "MessageAction_100", BOS_EARLYWARN), groupField));
    }
    // Rows are bucketed by HashMap equality of the group value. For example, five rows with values
    // A, B, A, C, B give three groups of sizes 2, 2 and 1; a null value forms its own group.
    Map<Object, DynamicObjectCollection> groupData = new HashMap<>();
    for (DynamicObject dynamicObject : list) {
      Object value = dynamicObject.get(groupField);
      groupData.computeIfAbsent(value, v -> new DynamicObjectCollection()).add(dynamicObject);
    }
    // The plugin is resolved once before the loop and may be null when no custom receiver type is
    // configured.
    IEarlyWarnCustomReceiver customReceiver = this.getCustomReceiverPlugin(context);
    for (DynamicObjectCollection currentData : groupData.values()) {
      // 构建分组消息内容, 面向预警方案数据支持提前构建。
      if (isExistMulilangConfig && muilangContentFieldMap.size() > 0) {
        List<MulilangConfig> newMulilangConfigList =
            compiler.buildGroupMergeMulilangConfig(muilangContentFieldMap, currentData, titleFields,
                context);
        if (CollectionUtils.isNotEmpty(newMulilangConfigList)) {
          mulilangGroupMessages.put(currentData, newMulilangConfigList);
        }
      }
      if (!isExistMulilangConfig) {
        MergeMessageArgs mergeMessageArgs =
            new MergeMessageArgs(messageContent, contentFields, currentData, context);
        contents.put(currentData, compiler.getGroupMergeMessage(mergeMessageArgs));
      }

      // A plugin returning an empty set adds nothing for the group, leaving only the receivers
      // collected later by getAllReceiverIds.
      if (customReceiver != null) {
        Set<Long> groupMessageReceivers =
            customReceiver.getGroupMessageReceivers(new CustomReceiversArgs(currentData, groupField));
        if (CollectionUtils.isNotEmpty(groupMessageReceivers)) {
          messageReceiver.addGroupFieldReceivers(currentData, groupMessageReceivers);
        }
      }
    }
    return contents;
  }

  /**
   * Collects the placeholder names used in the head, the table columns and the tail. Null content
   * returns null so that per-language callers can skip that language.
   */
  private MessageContentFields getMessageContentFields(MessageContent messageContent){
    if(messageContent == null){
      return null;
    }
    MessageContentFields contentFields = new MessageContentFields();
    StringTemplateParser parser = new StringTemplateParser();
    String messageHead = messageContent.getMessageHead();
    if (StringUtils.isNotBlank(messageHead)) {
      // The callback records each field and returns an empty replacement; only its side effect is
      // used, not the parsed output.
      parser.parse(messageHead, field -> {
        contentFields.addMessageHeadField(field);
        return "";
      });
    }
    contentFields.setMessageTableFields(this.getMessageTableFields(messageContent.getTableColumns()));
    String messageEnd = messageContent.getMessageEnd();
    if (StringUtils.isNotBlank(messageEnd)) {
      parser.parse(messageEnd, field -> {
        contentFields.addMessageEndField(field);
        return "";
      });
    }
    return contentFields;
  }

  /**
   * 获取表格数据包含字段，如果一个表格中多行配置中用到同一个字段则会重复计算
   *
   * @param tableColumns 消息内容配置对象
   * @return 表格数据包含字段集合
   */
  private List<String> getMessageTableFields(List<MessageTableColumn> tableColumns) {
    // Keeps column order and duplicates, so a field used by two columns appears twice. Blank
    // column fields are skipped.
    List<String> fields = new LinkedList<>();
    if (CollectionUtils.isEmpty(tableColumns)) {
      return fields;
    }
    for (MessageTableColumn tableColumn : tableColumns) {
      String field = tableColumn.getField();
      if (StringUtils.isBlank(field)) {
        continue;
      }
      fields.add(field);
    }
    return fields;
  }

  /**
   * 获取所有接收人ids
   *
   * @param list 预警命中数据数据
   * @param context 插件上下文对象
   * @param messageReceiver 接收人
   * @return 所有接收人userIds
   */
  private MessageReceiver getAllReceiverIds(DynamicObjectCollection list,
      EarlyWarnContext context, MessageReceiver messageReceiver) {

    // 获取所有公共接收人
    MessageReceiver commonReceiverIds =
        this.getCommonReceiverIds(list, context, messageReceiver);

    // 获取自定义分组的接收人
    if (CollectionUtils.isEmpty(list)) {
      // With an empty list only the common receivers are returned, and no per-row custom lookups
      // run.
      return commonReceiverIds;
    }
    // Each row's custom receiver ids are added under that row, so the row object itself is the
    // group key for per-row receivers.
    list.forEach(data -> commonReceiverIds.addReceiverToGroup(data,
        this.getCustomReceiverIds(data, context)));
    return commonReceiverIds;
  }

  /**
   * 获取公共接收人id
   *
   * @param list 数据集合
   * @param context 插件上下文对象
   * @param messageReceiver 接收人
   * @return 公共接收人userIds
   */
  private MessageReceiver getCommonReceiverIds(DynamicObjectCollection list,
      EarlyWarnContext context, MessageReceiver messageReceiver) {
    WarnMessageConfig messageConfig = context.getWarnSchedule().getMessageConfig();
    // The single-send path passes null and gets a fresh container here.
    if (messageReceiver == null) {
      messageReceiver = new MessageReceiver();
    }

    // Roles and organizations are first collected into sets so that each kind is resolved in one
    // bulk lookup after the loop.
    List<WarnMessageReceiverType> receiverTypes = messageConfig.getReceiverTypes();
    Set<String> roleIds = new HashSet<>();
    Set<OrgReceiver> orgReceivers = new HashSet<>();

    // 相关字段为组织时分组
    Map<DynamicObject, Set<OrgReceiver>> orgReceiverGroup = new HashMap<>();
    for (WarnMessageReceiverType type : receiverTypes) {
      for (WarnMessageReceiver receiver : type.getReceivers()) {
        WarnMessageReceiverTypeEnum receiverType = receiver.getReceiverTypeObj();
        switch (receiverType) {
          case User:
            String userId = receiver.getId();
            // The configured id string is parsed as a Long; a non-numeric id throws
            // NumberFormatException.
            messageReceiver.addCommonReceiver(Long.valueOf(userId));
            break;
          case Role:
            roleIds.add(receiver.getId());
            break;
          case Org:
            // Keeps the relationship type and scope so that the user service can expand the
            // organization by those rules.
            orgReceivers.add(new OrgReceiver(Long.valueOf(receiver.getId()),receiver.getRelationshipType(), receiver.getScope()));
            break;
          case RelationPerson:
            // Relation receivers are resolved per row. Person, email and phone values go straight
            // into per-row groups, while organization values are deferred in orgReceiverGroup for
            // one bulk query.
            this.collectRelationPerson(receiver, list, messageReceiver, orgReceiverGroup);
            break;
          case ExternalPerson:
            this.collectExternalPerson(receiver, messageReceiver);
            break;
          default:
            break;
        }
      }
    }
    // Runs after the loop so that every configured role and organization is included in a single
    // service call each.
    this.collectRolePerson(roleIds, messageReceiver);
    this.collectOrgPerson(orgReceivers, messageReceiver, orgReceiverGroup);
    return messageReceiver;
  }

  /**
   * 收集外部人员邮箱和手机号码
   *
   * @param receiver 接收人类型
   * @param messageReceiver 收集人员容器
   */
  private void collectExternalPerson(WarnMessageReceiver receiver,
      MessageReceiver messageReceiver) {
    // The relation value decides whether the id holds a phone number or an email address; any
    // other relation value is ignored.
    if (StringUtils.equals(receiver.getRelation(), "phone")) {
      messageReceiver.addCommonPhones(receiver.getId());
      return;
    }
    if (StringUtils.equals(receiver.getRelation(), "email")) {
      messageReceiver.addCommonEmails(receiver.getId());
    }
  }

  /**
   * 收集指定部门下的所有人员id
   *
   * @param orgReceivers 部门集合
   * @param messageReceiver 收集的接收人
   * @param orgReceiverGroup 相关字段为部门的部门集合
   */
  private void collectOrgPerson(Set<OrgReceiver> orgReceivers,
      MessageReceiver messageReceiver, Map<DynamicObject, Set<OrgReceiver>> orgReceiverGroup) {
    IUserService userService = ServiceFactory.getService(IUserService.class);
    // Fixed organizations are queried in one call. Every returned user list is merged into the
    // common receivers regardless of which organization key it came from.
    if (CollectionUtils.isNotEmpty(orgReceivers)) {
      //普通部门人员集合
      List<Map<String, Object>> commonQueryParam = new ArrayList<>(orgReceivers.size());
      for (OrgReceiver orgReceiver : orgReceivers) {
        commonQueryParam.add(orgReceiver.convertToMap());
      }
      log.info("获取部门中的人员，参数为：" + commonQueryParam.toString());
      Map<String, List<Long>> commonPerson =
          userService.getPersonByCondition(commonQueryParam);
      log.info("获取部门中的人员，人员信息为：" + commonPerson.toString());
      commonPerson.values().forEach(p -> {
        if (p != null) {
          messageReceiver.addCommonReceivers(p);
        }
      });
    }
    // Per-row organizations from relation fields are queried together and mapped back to each row
    // by org id string. For example, an OrgReceiver with org id 100 reads the entry "100".
    if (MapUtils.isNotEmpty(orgReceiverGroup)) {
      //部门分组集合，相关字段为部门时
      List<Map<String, Object>> groupQueryParam = new ArrayList<>();
      for (Set<OrgReceiver> receivers : orgReceiverGroup.values()) {
        if (CollectionUtils.isEmpty(receivers)) {
          continue;
        }
        receivers.forEach(r -> groupQueryParam.add(r.convertToMap()));
      }
      log.info("获取变量中部门的人员，参数为：" + groupQueryParam.toString());
      Map<String, List<Long>> groupPerson =
          userService.getPersonByCondition(groupQueryParam);
      log.info("获取变量中部门的人员，人员信息为：" + groupPerson.toString());

      for (Map.Entry<DynamicObject, Set<OrgReceiver>> entry : orgReceiverGroup.entrySet()) {
        DynamicObject key = entry.getKey();
        Set<OrgReceiver> orgReceiverSet = entry.getValue();
        if (CollectionUtils.isEmpty(orgReceiverSet)) {
          continue;
        }
        for (OrgReceiver orgReceiver : orgReceiverSet) {
          messageReceiver.addReceiverToGroup(key,
              groupPerson.get(String.valueOf(orgReceiver.getOrgId())));
        }
      }
    }
  }

  /**
   * 收集指定角色下的所有人员id
   *
   * @param roleIds 角色id集合
   * @param messageReceiver 收集的接收人
   */
  private void collectRolePerson(Set<String> roleIds, MessageReceiver messageReceiver) {
    // No roles means no permission lookup at all.
    if (CollectionUtils.isEmpty(roleIds)) {
      return;
    }
    // Only enabled users of the given roles are added as common receivers.
    Set<Long> enableUserIds = PermRoleHelper.getEnableUserIds(roleIds);
    messageReceiver.addCommonReceivers(enableUserIds);
  }

  /**
   * 收集相关字段所指代人员id
   *
   * @param receiver 接收人类型
   * @param list 预警命中数据集合
   * @param messageReceiver 收集的接收人
   * @param orgReceiversGroup 组织接收人
   */
  private void collectRelationPerson(WarnMessageReceiver receiver, DynamicObjectCollection list,
      MessageReceiver messageReceiver,
      Map<DynamicObject, Set<OrgReceiver>> orgReceiversGroup) {
    // Rows are needed to read relation fields, so an empty list contributes nothing.
    if (CollectionUtils.isEmpty(list)) {
      return;
    }
    // A relationship type that maps to no enum value skips this receiver entirely.
    RelationReceiverTypeEnum relationTypeEnum =
        RelationReceiverTypeEnum.getBy(receiver.getRelationshipType());
    if (relationTypeEnum == null) {
      return;
    }
    for (DynamicObject data : list) {
      // Recomputed per row because the entry prefix depends on the row's entity type.
      String fullFieldName = this.getFullFieldName(receiver.getField(), data);

      // Person values are per-row user ids. Email and phone values are strings collected into
      // per-row external groups.
      if (RelationReceiverTypeEnum.PERSON == relationTypeEnum) {
        messageReceiver.addReceiverToGroup(data,
            this.getRelationFieldValues(fullFieldName, data));
      } else if (RelationReceiverTypeEnum.ORG == relationTypeEnum) {
        Set<OrgReceiver> orgReceivers = new HashSet<>();
        this.getRelationFieldValues(fullFieldName, data)
            .forEach(v -> orgReceivers.add(new OrgReceiver(v)));
        orgReceiversGroup.put(data, orgReceivers);
      } else if (RelationReceiverTypeEnum.EMAIL == relationTypeEnum) {
        messageReceiver.addEmailsGroup(data, this.getExternalReceivers(fullFieldName, data));
      } else if (RelationReceiverTypeEnum.PHONE == relationTypeEnum) {
        messageReceiver.addPhonesGroup(data, this.getExternalReceivers(fullFieldName, data));
      }
    }
  }

  /**
   * 对于单据上分录里的字段，需要补充成分录名称.字段格式
   */
  private String getFullFieldName(String field, DynamicObject data) {
    // Only the first segment is looked up. If it is a sub-entry property, its parent's name is
    // prefixed; for example, sub.f whose sub belongs to entry becomes entry.sub.f.
    String[] splitFields = StringUtils.split(field, ".");

    IDataEntityProperty entityProperty =
        ((EntityType) data.getDataEntityType()).findProperty(splitFields[0]);

    if (entityProperty instanceof SubEntryProp) {
      return entityProperty.getParent().getName() + "." + field;
    }
    return field;
  }

  /**
   * 收集外部人员数据
   *
   * @param fieldName 字段名称
   * @param data 数据
   * @return 相应字段值
   */
  private Set<String> getExternalReceivers(String fieldName, DynamicObject data) {
    // Walks the dotted path. A collection recurses into each element with the remaining path, a
    // String at the current segment is collected, and any other value yields nothing. For example,
    // entry.email reads entry, then each entry row's email.
    Set<String> fieldValues = new HashSet<>();
    if (StringUtils.isBlank(fieldName)) {
      return fieldValues;
    }
    String[] splitFields = StringUtils.split(fieldName, ".");
    Object value = data.get(splitFields[0]);
    if (value instanceof DynamicObjectCollection) {
      DynamicObjectCollection collection = (DynamicObjectCollection) value;
      for (DynamicObject dynamicObject : collection) {
        fieldValues.addAll(this.getExternalReceivers(this.getNextField(splitFields), dynamicObject));
      }
    } else if (value instanceof String) {
      fieldValues.add((String) value);
    }

    return fieldValues;
  }

  /**
   * Drops the first segment: ["a","b","c"] gives "b.c". One segment gives the empty string, which
   * ends the recursion through the blank-name check.
   */
  private String getNextField(String[] splitFields) {
    if (null == splitFields || splitFields.length <= 1) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i < splitFields.length; i++) {
      sb.append(splitFields[i]);
      if (i < splitFields.length - 1) {
        sb.append('.');
      }
    }
    return sb.toString();
  }

  /**
   * 收集相关字段数据
   *
   * @param fieldName 字段名称
   * @param data 数据
   * @return 相应字段值
   */
  private Set<Long> getRelationFieldValues(String fieldName, DynamicObject data) {
    // Ids are collected into a set, so the same user reached through several rows of an entry
    // appears once.
    Set<Long> fieldValues = new HashSet<>();
    if (StringUtils.isBlank(fieldName)) {
      return fieldValues;
    }
    String[] splitFields = StringUtils.split(fieldName, ".");
    IDataEntityProperty property =
        data.getDataEntityType().getProperties().get(splitFields[0]);
    // An unknown first segment yields an empty set instead of failing.
    if (null == property) {
      return fieldValues;
    }
    Object value = data.get(splitFields[0]);
    if (value instanceof DynamicObjectCollection) {
      DynamicObjectCollection collection = (DynamicObjectCollection) value;
      // Multi-basedata values hold link rows whose fbasedataid_id is the referenced id; a value
      // that is not a Long is recorded as 0.
      if (property instanceof MulBasedataProp) {
        for (DynamicObject mulBaseData : collection) {
          Object baseDataId = mulBaseData.get("fbasedataid_id");
          fieldValues.add(baseDataId instanceof Long ? (Long) baseDataId : 0);
        }
        return fieldValues;
      }
      // Any other collection is treated as entry rows and recursed into with the rest of the path.
      for (DynamicObject dynamicObject : collection) {
        fieldValues.addAll(this.getRelationFieldValues(this.getNextField(splitFields), dynamicObject));
      }
    } else if (value instanceof DynamicObject) {
      // A referenced object contributes its primary key when it is numeric, otherwise 0.
      Object id = ((DynamicObject) value).getPkValue();
      Long receiverId = id instanceof Number ? ((Number) id).longValue() : 0;
      fieldValues.add(receiverId);
    } else if (value instanceof Number) {
      Long receiverId = ((Number) value).longValue();
      fieldValues.add(receiverId);
    }

    return fieldValues;
  }

  /**
   * 获取自定义分组的接收人userId
   *
   * @param object 数据
   * @param context 插件上下文对象
   * @return 自定义分组的人员
   */
  private List<Long> getCustomReceiverIds(DynamicObject object, EarlyWarnContext context) {
    // Every CustomReceiver entry in the config triggers a plugin lookup and a reload of the row by
    // its id, so two such entries mean two loads per row.
    List<Long> receiverIds = new LinkedList<>();
    WarnMessageConfig messageConfig = context.getWarnSchedule().getMessageConfig();
    List<WarnMessageReceiverType> receiverTypes = messageConfig.getReceiverTypes();
    for (WarnMessageReceiverType type : receiverTypes) {
      for (WarnMessageReceiver receiver : type.getReceivers()) {
        WarnMessageReceiverTypeEnum receiverType = receiver.getReceiverTypeObj();
        if (WarnMessageReceiverTypeEnum.CustomReceiver == receiverType) {
          IEarlyWarnCustomReceiver customReceiver = this.getCustomReceiver(context);
          // A null row passes a null array to the plugin.
          DynamicObject[] dynamicObjects = null;
          if (object != null) {
            dynamicObjects = BusinessDataServiceHelper.load(new Object[] {object.get("id")},
                object.getDynamicObjectType());
          }
          receiverIds.addAll(customReceiver.getReceiverIds(context, dynamicObjects));
        }
      }
    }

    return receiverIds;
  }

  /**
   * 预警消息逐条发送给用户
   *
   * @param compiler 消息内容、标题构建插件
   * @param handler 自定义消息处理插件
   * @param list 预警命中数据集合
   * @param context 插件上下文对象
   */
  private void doSendSingleMessage(IEarlyWarnMessageCompiler compiler,
      IEarlyWarnMessageHandler handler, DynamicObjectCollection list, EarlyWarnContext context,
      EngineLog log) {

    // Records the start of the per-row path.
    log.logBatch(getActionTag(), EngineLog.toMultiLangJson("MessageAction_4", BOS_EARLYWARN));

    WarnSchedule schedule = context.getWarnSchedule();
    WarnMessageConfig messageConfig = schedule.getMessageConfig();

    String singleTemplate = messageConfig.getSingleContent();
    String titleTemplate = messageConfig.getTitle();
    // Placeholders are parsed once and reused for every row; only the compiler's substitution
    // varies per row.
    List<String> singleFields = this.getFieldsByTemplate(singleTemplate);
    List<String> titleFields = this.getFieldsByTemplate(titleTemplate);

    String channels = this.getNotifyTypes(messageConfig);

    log.logBatch(getActionTag(), EngineLog.toMultiLangWithArgsJson("MessageAction_2", BOS_EARLYWARN,
            Collections.singletonList(channels)));
    List<YzjPublicNumberInfo> yzjPublicNumberList = getYZJPublicNumberList();

    // 提前获取公共接收人
    MessageReceiver messageReceiver = this.getCommonReceiverIds(list, context, null);
    List<MessageInfo> messageInfos = new ArrayList<>();
    // For each row, the attachment, handler result, custom receivers, title and content are built
    // in that order, then that row's MessageInfo objects are appended to one shared batch.
    for (DynamicObject data : list) {
      // 构造邮件消息的附件对象
      MessageAttachment attachment = compiler.getSingleEmailMessageAttachment(data, context);
      // 消息处理插件提供的处理结果
      Map<String, String> handleResult = new HashMap<>(3);
      if (null != handler) {
        EarlyWarnMessageInfo messageInfo = handler.singleMessageBuilder(data, context);
        handleResult = this.getMassageHandleResult(messageInfo, handler, yzjPublicNumberList);
      }
      // 获取自定义分组的接收人
      messageReceiver.addReceiverToGroup(data, this.getCustomReceiverIds(data, context));

      // 构造单条消息标题
      String newSingleTitle = compiler.getSingleTitle(titleTemplate, titleFields, data, context);
      // A blank plugin title falls back to the raw title template.
      String title = StringUtils.isNotBlank(newSingleTitle) ? newSingleTitle : titleTemplate;

      // 构造单条消息内容
      String content = compiler.getSingleMessage(singleTemplate, singleFields, data, context);

      // 获取多语言预警消息配置，并提前构造消息内容
      List<MulilangConfig> mulilangConfigTemplates = messageConfig.getMulilangConfigs();
      List<MulilangConfig> mulilangConfigs = new ArrayList<>(16);
      // The flag is set on the first row where templates exist and stays set for later rows and
      // for checkDataIntegrity within this execution.
      if (compiler.isExistMulilangConfig(context, mulilangConfigTemplates)) {
        isExistMulilangConfig = true;
        mulilangConfigs = this.buildMulilangConfig(compiler, mulilangConfigTemplates, data, context);
      }
      messageInfos.addAll(
          getMessageInfos(channels, title, content, mulilangConfigs, handleResult.get("contentUrl"),
              handleResult.get("mobContentUrl"), messageReceiver.getReceiversByGroup(data),
              handleResult.get("publicNumber"), attachment,
              messageReceiver.getCustomReceiversByGroup(data), context,false));
    }

    List<Long> msgIds = new ArrayList<Long>();
    Map<String, Object> sendResult = MessageCenterServiceHelper.batchSendMessages(messageInfos);
    Object successMsgIds = null;
    // The result is read as a nested map data.successMsgIds; if either level is missing, the
    // logged count is 0 and the id list is empty.
    if (sendResult != null && sendResult.get("data") != null) {
      successMsgIds = ((Map<String, Object>) sendResult.get("data")).get("successMsgIds");
    }
    if (null != successMsgIds) {
      msgIds = (List<Long>) successMsgIds;
    }
    List<String> args = new ArrayList<>(2);
    // The log arguments are the count and the joined ids, for example "3" and the three ids.
    args.add(String.valueOf(msgIds.size()));
    args.add(StringUtil.join(msgIds));
    log.logBatch(getActionTag(), EngineLog.toMultiLangWithArgsJson("MessageAction_5", BOS_EARLYWARN, args));
  }

  /**
   * 构建消息设置的多语言配置
   *
   * @param compiler 消息内容构建插件
   * @param mulilangConfigTemplates 多语言配置
   * @param data 数据
   * @param context 插件上下文对象
   * @return 消息设置的多语言配置
   */
  private List<MulilangConfig> buildMulilangConfig(IEarlyWarnMessageCompiler compiler,
      List<MulilangConfig> mulilangConfigTemplates, DynamicObject data, EarlyWarnContext context) {
    // 按每种语言提前构造消息
    List<MulilangConfig> mulilangConfigs = new ArrayList<>(mulilangConfigTemplates.size());
    // For each language, title placeholders are appended to the content placeholders so that one
    // compiler call resolves both. Null configs are skipped, so the result may be shorter than the
    // templates.
    for (MulilangConfig mulilangConfig : mulilangConfigTemplates) {
      String titleTemplate = mulilangConfig.getTitle();
      String singleTemplate = mulilangConfig.getSingleContent();
      List<String> singleFields = this.getFieldsByTemplate(singleTemplate);
      List<String> titleFields = this.getFieldsByTemplate(titleTemplate);
      singleFields.addAll(titleFields);
      MulilangConfig newMulilangConfig =
          compiler.buildSingleMulilangConfig(mulilangConfig, singleFields, data, context);
      if (newMulilangConfig == null) {
        continue;
      }
      mulilangConfigs.add(newMulilangConfig);
    }
    return mulilangConfigs;
  }

  /**
   * 从模板中获取需要替换的字段
   *
   * @param template 模板
   * @return 该模板所包含的字段
   */
  private List<String> getFieldsByTemplate(String template) {
    // Runs the parser only for its callback, collecting non-blank macro names in order with
    // duplicates kept; the replacement text is discarded.
    StringTemplateParser parser = new StringTemplateParser();
    List<String> fields = new ArrayList<>();
    parser.parse(template, macroField -> {
      if (StringUtil.isNotBlank(macroField)) {
        fields.add(macroField);
      }
      return "";
    });
    return fields;
  }

  /**
   * 获取二开类处理的消息结果
   *
   * @param messageInfo 提供的信息
   * @param handler 自定义处理类
   * @return 二开类处理的消息结果
   */
  private Map<String, String> getMassageHandleResult(EarlyWarnMessageInfo messageInfo,
      IEarlyWarnMessageHandler handler, List<YzjPublicNumberInfo> yzjPublicNumberList) {
    // A missing message info yields empty URLs rather than null, so the MessageInfo receives empty
    // strings.
    Map<String, String> result = new HashMap<>(3);
    if (null == messageInfo) {
      result.put("contentUrl", "");
      result.put("mobContentUrl", "");
    } else {
      result.put("contentUrl", messageInfo.getContentUrl());
      result.put("mobContentUrl", messageInfo.getMobContentUrl());
    }
    // The handler picks the public account from the shared list even when messageInfo is null; no
    // pick stores an empty string, which getMessageInfos skips.
    YzjPublicNumberInfo publicNumberInfo = handler.getYZJMessagePublicNumber(yzjPublicNumberList);
    if (null == publicNumberInfo) {
      result.put("publicNumber", "");
    } else {
      result.put("publicNumber", publicNumberInfo.getPubNumber());
    }
    return result;
  }

  /**
   * 获取通道
   *
   * @param messageConfig 消息通知配置项
   * @return 通道
   */
  private String getNotifyTypes(WarnMessageConfig messageConfig) {
    // Joins each send type's real channel with commas, for example two types mapped to mc and
    // email give "mc,email"; the trailing comma is then cut. No send types yield "".
    List<WarnMessageSendType> sendTypes = messageConfig.getSendTypes();
    if (CollectionUtils.isEmpty(sendTypes)) {
      return "";
    }
    StringBuilder channels = new StringBuilder();
    for (WarnMessageSendType sendType : sendTypes) {
      channels.append(sendType.getRealSendType()).append(COMMA);
    }
    return StringUtils.isBlank(channels) ? ""
        : channels.substring(0, channels.length() - 1);
  }

  /**
   * 获取自定义接收人， 如果开发者不提供，使用缺省的自定义接收人信息获取插件
   *
   * @param context 插件上下文对象
   * @return 自定义接收人
   */
  private IEarlyWarnCustomReceiver getCustomReceiver(EarlyWarnContext context) {
    // Matches on the first receiver's id of each type. The last matching type wins, and
    // KDEarlyWarnCustomReceiver is the fallback, so this never returns null.
    EarlyWarnElement earlyWarn = context.getEarlyWarn();
    IEarlyWarnCustomReceiver customReceiver = null;
    List<WarnMessageReceiverType> receiverTypes =
        context.getWarnSchedule().getMessageConfig().getReceiverTypes();
    for (WarnMessageReceiverType receiverType : receiverTypes) {
      if (receiverType.getReceivers().get(0).getId().equals("custom_receiver")) {
        customReceiver =
            earlyWarn.getSelectedCustomReceiver(receiverType.getReceivers().get(0).getName());
      }
    }
    if (customReceiver != null) {
      return customReceiver;
    }
    return new KDEarlyWarnCustomReceiver();
  }

  /**
   * 获取开发者自定义开发插件
   *
   * @param context 插件上下文对象
   * @return 自定义接收人
   */
  private IEarlyWarnCustomReceiver getCustomReceiverPlugin(EarlyWarnContext context) {
    // Matches on the type name instead and returns null when nothing matches. The last non-blank
    // plugin name wins, and a blank name stops the scan, keeping any plugin found before it.
    EarlyWarnElement earlyWarn = context.getEarlyWarn();
    IEarlyWarnCustomReceiver customReceiver = null;
    List<WarnMessageReceiverType> receiverTypes =
        context.getWarnSchedule().getMessageConfig().getReceiverTypes();
    if (CollectionUtils.isEmpty(receiverTypes)) {
      return null;
    }
    for (WarnMessageReceiverType receiverType : receiverTypes) {
      if (!StringUtils.equals(receiverType.getType(), "custom_receiver")) {
        continue;
      }
      List<WarnMessageReceiver> receiverTypeReceivers = receiverType.getReceivers();
      if (CollectionUtils.isEmpty(receiverTypeReceivers)) {
        continue;
      }
      String pluginName = receiverTypeReceivers.get(0).getName();
      if (StringUtils.isBlank(pluginName)) {
        break;
      }
      customReceiver = earlyWarn.getSelectedCustomReceiver(pluginName);
    }
    return customReceiver;
  }

  /**
   * 提供发送消息需要的info对象
   * @param channels 消息通道
   * @param title 消息标题
   * @param content 消息内容
   * @param receiverIds 内部人员
   * @param contentUrl pc端地址
   * @param mobContentUrl 移动端地址
   * @param publicNumber 云之家公众号
   * @param customReceivers 自定义接收人
   * @return messageInfos 消息实体
   */
  private List<MessageInfo> getMessageInfos(String channels, String title, String content,
      List<MulilangConfig> mulilangConfigs, String contentUrl, String mobContentUrl,
      Set<Long> receiverIds, String publicNumber, MessageAttachment attachment,
      Map<String, List<String>> customReceivers, EarlyWarnContext context, boolean isMerge) {
    // One template MessageInfo is filled, then copied for internal users and for custom receivers.
    // That gives up to two messages, and the channel split can double them to four.
    List<MessageInfo> messageInfos = new ArrayList<>();
    MessageInfo messageInfo = new MessageInfo();
    // Applied to the template first so both copies inherit the no-save flag when the message
    // center is not among the channels.
    setSendMC(channels, messageInfo);

    // 消息类型为预警
    messageInfo.setType("warning");
    messageInfo.setTitle(title);
    // 内容前拼接标题
    messageInfo.setContent("[" + title + "]" + System.lineSeparator() + content);

    // 如果附件验证不存在则不添加
    if (this.verifyMessageAttachment(attachment)) {
      messageInfo.setAttachment(attachment);
    }
    messageInfo.setNotifyType(channels);
    messageInfo.setContentUrl(contentUrl);
    messageInfo.setMobContentUrl(mobContentUrl);
    // 设置云之家公众号
    if (StringUtils.isNotBlank(publicNumber)) {
      messageInfo.setPubaccNumber(publicNumber);
    }
    // 校验消息内容title,content和接收人
    this.checkDataIntegrity(title, content, receiverIds, customReceivers, mulilangConfigs, context, isMerge);
    if (CollectionUtils.isNotEmpty(mulilangConfigs)) {
      this.buildMsgContentByMulilangConfig(messageInfo, mulilangConfigs, isMerge);
    } else {
      // Without per-language configs, the localized title and content are single-value
      // LocaleStrings built from the same bracketed text.
      messageInfo.setMessageTitle(new LocaleString(title));
      messageInfo.setMessageContent(
          new LocaleString("[" + title + "]" + System.lineSeparator() + content));
    }
    messageInfo.setSource("cts");
    messageInfo.setMessageTag(
        ResManager.getLocaleString("预警消息通知", "MessageAction_0", BOS_EARLYWARN));
    messageInfo
        .setMessageSenderName(ResManager.getLocaleString("系统发送", "MessageAction_1", BOS_EARLYWARN));

    // 内部人员按用户id发送
    if (CollectionUtils.isNotEmpty(receiverIds)) {
      // Each receiver kind gets its own copy so user ids and custom receiver params stay on
      // separate messages.
      MessageInfo messageInfoForUser = messageInfo.copy();
      messageInfoForUser.setUserIds(new ArrayList<>(receiverIds));
      messageInfos.add(messageInfoForUser);
      log.info("消息发送内部人员：" + StringUtils.join(receiverIds.toArray(), COMMA));
    }

    if (MapUtils.isNotEmpty(customReceivers)) {
      MessageInfo messageInfoForCustom = messageInfo.copy();
      // Replaces the params on this copy with a copy of the custom receiver map.
      messageInfoForCustom.setParams(new HashMap<>(customReceivers));
      messageInfos.add(messageInfoForCustom);
    }
    // 消息中心和邮件通道的内容不带标题前缀，单独拆分
    this.splitMessageByChannels(channels, messageInfos, content, mulilangConfigs, isMerge);
    return messageInfos;
  }

  /**
   * 校验消息内容title,content和接收人
   *
   * @param title 标题
   * @param content 内容
   * @param receiverIds 内部人员
   * @param customReceivers 外部人员
   */
  private void checkDataIntegrity(String title, String content, Set<Long> receiverIds,
      Map<String, List<String>> customReceivers, List<MulilangConfig> mulilangConfigs,
      EarlyWarnContext context, boolean isMerge) {
    // The message is loaded before the disable check and is used by every failure below.
    String checkDataIntegrityTips = ResManager.loadKDString("预警方案执行过程中标题、内容或接收人的字段值为空，请检查方案配置或业务预警对象插件。", "MessageAction_101", BOS_EARLYWARN);

    // The schedule can turn the whole check off, letting blank titles, blank content or missing
    // receivers through.
    if (context.getWarnSchedule().isDisableIntegrity()) {
      return;
    }

    // At least one internal user id or one custom receiver entry must exist.
    if (CollectionUtils.isEmpty(receiverIds) && MapUtils.isEmpty(customReceivers)) {
      log.info("title:" + title + "\n" + "content:" + content);
      throw new KDBizException(checkDataIntegrityTips);
    }
    if (!isExistMulilangConfig) {
      if (StringUtils.isBlank(title) || StringUtils.isBlank(content)) {
        log.info("title:" + title + "\n" + "content:" + content);
        throw new KDBizException(checkDataIntegrityTips);
      }
    } else {
      List<Boolean> isEmptyMulilangTitle = new ArrayList<>(mulilangConfigs.size());
      List<Boolean> isEmptyMulilangContent = new ArrayList<>(mulilangConfigs.size());
      for (MulilangConfig mulilangConfig : mulilangConfigs) {
        isEmptyMulilangTitle.add(StringUtils.isBlank(mulilangConfig.getTitle()));
        isEmptyMulilangContent.add(StringUtils.isBlank(isMerge ? mulilangConfig.getMergeContent()
            : mulilangConfig.getSingleContent()));
      }
      // Passes when at least one language has a non-blank title and at least one, possibly
      // different, language has non-blank content. For example, titles [blank, "T"] and contents
      // ["C", blank] pass.
      if (isEmptyMulilangTitle.contains(false) && isEmptyMulilangContent.contains(false)) {
        // 存在不为空的情况就通过
      } else {
        log.info("MulilangTitle OR MulilangContent Is Empty");
        throw new KDBizException(checkDataIntegrityTips);
      }
    }
  }

  /**
   * 设置消息的多语言信息
   *
   * @param messageInfo 消息实体
   * @param mulilangConfigs 多语言配置
   * @param isMerge 是否为合并信息
   */
  private void buildMsgContentByMulilangConfig(MessageInfo messageInfo,
      List<MulilangConfig> mulilangConfigs, boolean isMerge) {
    // Each language sets its own title and bracketed content. Unlike the plain path there is no
    // line break, so title T and content C give "[T]C".
    LocaleString title = new LocaleString();
    LocaleString content = new LocaleString();

    for (MulilangConfig mulilangConfig : mulilangConfigs) {
      String langType = mulilangConfig.getLangType();

      String mulilangTitle = mulilangConfig.getTitle();
      title.setItem(langType, mulilangTitle);

      content.setItem(langType,
          "[" + mulilangTitle + "]" + (isMerge ? mulilangConfig.getMergeContent()
              : mulilangConfig.getSingleContent()));
    }
    messageInfo.setMessageTitle(title);
    messageInfo.setMessageContent(content);
  }

  /**
   * 消息中心和邮件通道特殊处理
   *
   * @param channels 消息通道
   * @param messageInfos 消息实体
   * @param content 消息内容
   * @param isMerge 是否合并
   */
  private void splitMessageByChannels(String channels, List<MessageInfo> messageInfos,
      String content, List<MulilangConfig> mulilangConfigs, boolean isMerge) {
    // Channels are split into two groups: message center and email go to the untitled group, and
    // every other channel keeps the bracketed title.
    String[] notifyTypes = channels.split(String.valueOf(COMMA));
    StringBuilder noNeedTitleChannels = new StringBuilder();
    StringBuilder needTitleChannels = new StringBuilder();
    for (String notifyType : notifyTypes) {
      if (notifyType.equals(MessageChannels.MC.getNumber()) || notifyType
          .equals(MessageChannels.EMAIL.getNumber())) {
        noNeedTitleChannels.append(notifyType).append(COMMA);
      } else {
        needTitleChannels.append(notifyType).append(COMMA);
      }
    }
    // With no message-center or email channel the messages stay unchanged.
    if (StringUtils.isBlank(noNeedTitleChannels)) {
      return;
    }

    // With only message-center or email channels, every message gets bare content, and no copies
    // are needed.
    if (StringUtils.isBlank(needTitleChannels)) {
      for (MessageInfo messageInfo : messageInfos) {
        messageInfo.setContent(content);
        this.setMessageContentByMulilangConfig(content, mulilangConfigs, isMerge, messageInfo);
      }
      return;
    }
    String noNeedTitleChannelStr =
        noNeedTitleChannels.substring(0, noNeedTitleChannels.length() - 1);
    String needTitleChannelsStr = needTitleChannels.substring(0, needTitleChannels.length() - 1);
    List<MessageInfo> noNeedTitleMessageInfos = new ArrayList<>(messageInfos.size());
    // With mixed channels each message keeps the titled channels and a copy takes the untitled
    // ones; for example "mc,sms" gives one message on sms and a copy on mc. The copy is taken
    // before setSendMC runs on the original, so the no-save flag does not reach the copy.
    for (MessageInfo messageInfo : messageInfos) {
      messageInfo.setNotifyType(needTitleChannelsStr);
      MessageInfo noNeedTitleMessageInfo = messageInfo.copy();

      setSendMC(needTitleChannelsStr, messageInfo);

      noNeedTitleMessageInfo.setNotifyType(noNeedTitleChannelStr);
      setSendMC(noNeedTitleChannelStr, noNeedTitleMessageInfo);

      noNeedTitleMessageInfo.setContent(content);
      this.setMessageContentByMulilangConfig(content, mulilangConfigs, isMerge,
          noNeedTitleMessageInfo);
      noNeedTitleMessageInfos.add(noNeedTitleMessageInfo);
    }
    // Copies are appended after the loop so the list is not modified while it is being iterated.
    messageInfos.addAll(noNeedTitleMessageInfos);
  }

  /**
   * 设置消息内容
   *
   * @param content 内容
   * @param mulilangConfigs 多语言信息
   * @param isMerge 是否为合并信息
   * @param messageInfo 消息实体
   */
  private void setMessageContentByMulilangConfig(String content,
      List<MulilangConfig> mulilangConfigs, boolean isMerge, MessageInfo messageInfo) {
    // Per-language bare content has no title prefix and takes merge or single text according to
    // isMerge.
    if (CollectionUtils.isNotEmpty(mulilangConfigs)) {
      LocaleString muilangContent = new LocaleString();
      for (MulilangConfig mulilangConfig : mulilangConfigs) {
        muilangContent.setItem(mulilangConfig.getLangType(),
            isMerge ? mulilangConfig.getMergeContent() : mulilangConfig.getSingleContent());
      }
      messageInfo.setMessageContent(muilangContent);
    } else {
      messageInfo.setMessageContent(new LocaleString(content));
    }
  }

  /**
   * 回显消息中心
   *
   * @param channels 消息通道
   * @param messageInfo 构造的消息实体类
   */
  private void setSendMC(String channels, MessageInfo messageInfo) {
    // contains is a substring test on the joined channel string. A new map is built from the
    // existing params so the flag is added without changing the previous map object.
    if (!channels.contains(MessageChannels.MC.getNumber())) {
      // 不含消息中心通道时，不在消息中心保存消息
      Map<String, Object> params = messageInfo.getParams() == null ? new HashMap<>(1) : new HashMap<>(messageInfo.getParams());
      params.put("noSaveMessage", true);
      messageInfo.setParams(params);
    }
  }

  /**
   * 消息中心提供的附件验证
   *
   * @param attachment 附件
   * @return 是否存在附件
   */
  private boolean verifyMessageAttachment(MessageAttachment attachment) {
    // An attachment counts only when both the file list and the name list are non-empty.
    if (null == attachment) {
      return false;
    }
    if (null == attachment.getAttachments() || 0 == attachment.getAttachments().size()) {
      return false;
    }
    if (null == attachment.getAttachmentNames() || 0 == attachment.getAttachmentNames().size()) {
      return false;
    }
    return true;
  }

  /**
   *
   * @return 获取云之家公众号列表
   */
  private static  List<YzjPublicNumberInfo>  getYZJPublicNumberList() {
    List<YzjPublicNumberInfo> publicList =  new ArrayList<>();

    // Reads the channel record from the cache using the number filter; a missing record yields an
    // empty list.
    Map<Object, DynamicObject> publicNumbers = BusinessDataServiceHelper.loadFromCache( "msg_channel","mobileappconfig",
            new QFilter[] {new QFilter("number","=","yunzhijia")});
    if(null == publicNumbers || publicNumbers.size() == 0){
      return publicList;
    }
    JSONArray publicNumberArr = null;
    // If several records are returned, only the last one iterated supplies the JSON array.
    for(DynamicObject value :publicNumbers.values()){
      publicNumberArr = JSONArray.parseArray(value.getString("mobileappconfig"));
    }

    if(null != publicNumberArr){
      for(int i = 0 ; i < publicNumberArr.size() ; i++){
        // Each array element becomes one info built from six string properties; a missing property
        // comes back as null from getString.
        JSONObject publicNumber = publicNumberArr.getJSONObject(i);
        String pubName = publicNumber.getString("pubaccname");
        String pubNumber = publicNumber.getString("pubaccnumber");
        String pubAppId = publicNumber.getString("appid");
        String pubApiUrl = publicNumber.getString("pubaccapiurl");
        String pubAccessUrl = publicNumber.getString("accrediturl");
        String pubId = publicNumber.getString("pubaccid");
        publicList.add(new YzjPublicNumberInfo(pubName,pubNumber,pubId,pubAppId,pubApiUrl,pubAccessUrl));
      }
    }
    return publicList;
  }

}
