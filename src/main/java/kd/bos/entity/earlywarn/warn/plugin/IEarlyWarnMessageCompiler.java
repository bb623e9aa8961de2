/*
 * Developer plugin that builds the titles and contents of a schedule's messages from their
 * templates and the warned data: single messages (one per row), merged messages (all rows or one
 * group of rows), and the same per language. Email attachments are optional.
 */
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.designer.earlywarn.utils.MulilangConfig;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.events.MergeMessageArgs;
import kd.bos.entity.earlywarn.warnschedule.MessageContentFields;
import kd.bos.workflow.engine.msg.info.MessageAttachment;

/**
 * 消息编译插件
 *
 */
public interface IEarlyWarnMessageCompiler {

    /**
     * 单条消息标题
     *
     * @param expression 标题模板
     * @param fields     模板中的字段
     * @param data       预警数据
     * @param context    插件上下文对象
     * @return 标题，为空时使用模板
     */
    String getSingleTitle(String expression, List<String> fields, DynamicObject data, EarlyWarnContext context);

    /**
     * 合并消息标题
     *
     * @param expression 标题模板
     * @param fields     模板中的字段
     * @param dataList   预警数据，为 null 时取全部命中数据
     * @param context    插件上下文对象
     * @return 标题，为空时使用模板
     */
    String getMergeTitle(String expression, List<String> fields, DynamicObjectCollection dataList,
            EarlyWarnContext context);

    /**
     * 按一种语言的配置构建单条消息
     *
     * @return 该语言的消息，为 null 时不发送该语言
     */
    MulilangConfig buildSingleMulilangConfig(MulilangConfig mulilangConfig, List<String> fields, DynamicObject data,
            EarlyWarnContext context);

    /**
     * 单条消息内容
     */
    String getSingleMessage(String expression, List<String> fields, DynamicObject data, EarlyWarnContext context);

    /**
     * 合并消息内容（旧版模板）
     */
    String getMergeMessage(String expression, List<String> fields, EarlyWarnContext context);

    /**
     * 一组数据的合并消息内容（表头、表格、表尾）
     */
    String getGroupMergeMessage(MergeMessageArgs mergeMessageArgs);

    /**
     * 按各语言的配置构建一组数据的合并消息
     */
    List<MulilangConfig> buildGroupMergeMulilangConfig(Map<MulilangConfig, MessageContentFields> muilangContentFieldMap,
            DynamicObjectCollection list, List<String> titleFields, EarlyWarnContext context);

    /**
     * 按各语言的配置构建合并消息（旧版模板）
     */
    List<MulilangConfig> buildMergeMulilangConfig(List<MulilangConfig> mulilangConfigs, List<String> fields,
            List<String> titleFields, EarlyWarnContext context);

    /**
     * 是否按多语言配置发送
     */
    boolean isExistMulilangConfig(EarlyWarnContext context, List<MulilangConfig> mulilangConfigTemplates);

    /**
     * 合并消息的邮件附件
     *
     * @return 附件，缺省没有
     */
    default MessageAttachment getMergeEmailMessageAttachment(EarlyWarnContext context) {
        return null;
    }

    /**
     * 单条消息的邮件附件
     *
     * @return 附件，缺省没有
     */
    default MessageAttachment getSingleEmailMessageAttachment(DynamicObject data, EarlyWarnContext context) {
        return null;
    }
}
