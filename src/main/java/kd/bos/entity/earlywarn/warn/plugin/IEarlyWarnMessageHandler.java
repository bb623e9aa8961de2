/*
 * Developer plugin that adds processing links to a schedule's messages and picks the public
 * account a mobile message is sent from.
 */
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.YzjPublicNumberInfo;

/**
 * 消息处理插件
 *
 */
public interface IEarlyWarnMessageHandler {

    /**
     * 合并消息的处理结果
     *
     * @param context 插件上下文对象
     * @return 处理结果，可为 null
     */
    EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext context);

    /**
     * 单条消息的处理结果
     *
     * @param data    预警数据
     * @param context 插件上下文对象
     * @return 处理结果，可为 null
     */
    EarlyWarnMessageInfo singleMessageBuilder(DynamicObject data, EarlyWarnContext context);

    /**
     * 选择发送消息的公众号
     *
     * @param publicNumbers 可用的公众号
     * @return 公众号，可为 null
     */
    YzjPublicNumberInfo getYZJMessagePublicNumber(List<YzjPublicNumberInfo> publicNumbers);
}
