package kd.bos.service.earlywarn.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.YzjPublicNumberInfo;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;

/**
 * 型内缺省的快捷处理插件
 *
 * Used when the schedule turns quick processing on and the early-warn object registers no message
 * handler of its own (bills and base data only). A single message links to the page of its row;
 * a merged message links to the list of the data source restricted to the hit rows. The first
 * public account of the messaging channel, if any, is used.
 */
public class DefaultWarnMessageHandler implements IEarlyWarnMessageHandler {

    private static final String PC_BILL_URL = "/index.html?formId=%s&pkId=%s";
    private static final String MOB_BILL_URL = "/mobile.html?formId=%s&pkId=%s";
    private static final String PC_LIST_URL = "/index.html?formId=bos_list&billFormId=%s&pkIds=%s";
    private static final String MOB_LIST_URL = "/mobile.html?formId=bos_moblist&billFormId=%s&pkIds=%s";

    private final EarlyWarnContext context;

    public DefaultWarnMessageHandler(EarlyWarnContext context) {
        this.context = context;
    }

    /**
     * PC端打开数据源单据（基础资料）页面的地址
     *
     * @param formId 数据源
     * @param pkId   数据主键
     * @return 地址
     */
    public static String getPcUrl(String formId, String pkId) {
        return String.format(PC_BILL_URL, formId, pkId);
    }

    @Override
    public EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext context) {
        EarlyWarnContext current = context == null ? this.context : context;
        String formId = current.getEarlyWarn().getDataSourceId();
        DynamicObjectCollection dataList = current.getWarnDataList();
        List<String> pkIds = new ArrayList<>(dataList == null ? 0 : dataList.size());
        if (dataList != null) {
            for (DynamicObject data : dataList) {
                pkIds.add(String.valueOf(data.getPkValue()));
            }
        }
        String joinedIds = String.join(",", pkIds);
        EarlyWarnMessageInfo messageInfo = new EarlyWarnMessageInfo();
        messageInfo.setContentUrl(String.format(PC_LIST_URL, formId, joinedIds));
        messageInfo.setMobContentUrl(String.format(MOB_LIST_URL, formId, joinedIds));
        return messageInfo;
    }

    @Override
    public EarlyWarnMessageInfo singleMessageBuilder(DynamicObject data, EarlyWarnContext context) {
        EarlyWarnContext current = context == null ? this.context : context;
        String formId = current.getEarlyWarn().getDataSourceId();
        if (data == null || StringUtils.isBlank(formId)) {
            return null;
        }
        String pkId = String.valueOf(data.getPkValue());
        EarlyWarnMessageInfo messageInfo = new EarlyWarnMessageInfo();
        messageInfo.setContentUrl(getPcUrl(formId, pkId));
        messageInfo.setMobContentUrl(String.format(MOB_BILL_URL, formId, pkId));
        return messageInfo;
    }

    @Override
    public YzjPublicNumberInfo getYZJMessagePublicNumber(List<YzjPublicNumberInfo> publicNumbers) {
        if (publicNumbers == null || publicNumbers.isEmpty()) {
            return null;
        }
        return publicNumbers.get(0);
    }
}
