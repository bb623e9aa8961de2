/*
 * Writes the operation log entries of the early-warning pages through the platform's log service.
 */
package kd.bos.designer.earlywarn.utils;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;

/**
 * 操作日志工具
 *
 */
public class LogUtils {

    /**
     * 补充当前用户、操作时间及页面标识后写入操作日志
     */
    public static void addLog(IFormView view, AppLogInfo logInfo) {
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setOpTime(new Date());
        logInfo.setFormID(view.getFormShowParameter().getFormId());
        ServiceFactory.getService(ILogService.class).addLog(logInfo);
    }
}
