/*
 * The custom receiver used when a schedule names no custom receiver plugin of its object: the
 * creators of the warned rows receive the messages. A row without a creator field adds nobody.
 */
package kd.bos.entity.earlywarn.warn.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;

/**
 * 缺省的自定义接收人插件：数据的创建人
 *
 */
public class KDEarlyWarnCustomReceiver implements IEarlyWarnCustomReceiver {

    private static final String CREATOR = "creator";

    @Override
    public List<Long> getReceiverIds(EarlyWarnContext context, DynamicObject[] data) {
        Set<Long> receiverIds = new LinkedHashSet<>();
        if (data != null) {
            for (DynamicObject row : data) {
                if (row == null || row.getDataEntityType().getProperties().get(CREATOR) == null) {
                    continue;
                }
                // 创建人可能是人员对象（加载的数据），也可能是其ID（查询的数据）
                Object creator = row.get(CREATOR);
                Object creatorId = creator instanceof DynamicObject ? ((DynamicObject) creator).getPkValue() : creator;
                if (creatorId != null) {
                    receiverIds.add(Long.valueOf(String.valueOf(creatorId)));
                }
            }
        }
        return new ArrayList<>(receiverIds);
    }
}
