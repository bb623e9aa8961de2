package kd.bos.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the host platform's InteTimeZone: the time zone a user sees times in, from the user's
 * "timezone" field (a zone id such as "Asia/Shanghai"); without one, the time zone of this JVM.
 */
public class InteTimeZone {

    private final TimeZone timeZone;

    private InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * 用户的时区
     */
    public static InteTimeZone getUserTimeZone(long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user", "id, timezone");
        String zoneId = user == null ? null : user.getString("timezone");
        return new InteTimeZone(zoneId == null || zoneId.trim().isEmpty() ? TimeZone.getDefault()
                : TimeZone.getTimeZone(zoneId.trim()));
    }

    /**
     * 按本时区格式化时间
     */
    public String format(Date date, SimpleDateFormat format) {
        SimpleDateFormat zoned = (SimpleDateFormat) format.clone();
        zoned.setTimeZone(timeZone);
        return zoned.format(date);
    }
}
