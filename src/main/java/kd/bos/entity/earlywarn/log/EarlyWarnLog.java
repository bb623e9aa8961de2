/*
 * The log of one run of a monitoring schedule (ORM bean of table T_WARN_MONITORLOG, the header of
 * entity warn_earlywarn_log): schedule, early-warn object, start and end, status, how it was
 * started and by whom, and how long it ran. Setters return the log so they can be chained.
 */
package kd.bos.entity.earlywarn.log;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 监控日志
 *
 */
@DataEntityTypeAttribute(name = "warn_earlywarn_log", tableName = "T_WARN_MONITORLOG")
public class EarlyWarnLog {

    /**
     * Primary key FID of the log; a detail entry's id holds this value to name the log it belongs
     * to.
     */
    private long id;

    /**
     * Schedule and early-warn object ids are kept as strings, read from the loaded object by a
     * plain cast.
     */
    private String warnScheduleId;

    private String earlyWarnId;

    private Date startTime;

    private Date endTime;

    /**
     * WarnScheduleStatus 的编码
     */
    private String status;

    /**
     * WarnScheduleOperationType 的编码
     */
    private String operationType;

    /**
     * Boxed so that a run with no operator keeps null, where id and executionMillis fall back to
     * 0.
     */
    private Long operatorId;

    private String comment;

    /**
     * 运行时长（毫秒）
     */
    private long executionMillis;

    /**
     * Leaves ids and millis at 0 and every reference field null; the setters fill the rest.
     */
    public EarlyWarnLog() {
    }

    /**
     * @param obj 按实体 warn_earlywarn_log 加载的日志
     */
    public EarlyWarnLog(DynamicObject obj) {
        // Goes through toLong so any numeric type or digit string is accepted; a missing id
        // becomes 0.
        this.id = toLong(obj.get("id"));
        // These casts throw ClassCastException if the entity stores a property with a type other
        // than String or Date.
        this.warnScheduleId = (String) obj.get("warnscheduleid");
        this.earlyWarnId = (String) obj.get("earlywarnid");
        this.startTime = (Date) obj.get("starttime");
        this.endTime = (Date) obj.get("endtime");
        this.status = (String) obj.get("status");
        this.operationType = (String) obj.get("operationtype");
        // The operator is checked for null first, since toLong would turn a missing operator into
        // 0 and this field keeps absence as null.
        Object operator = obj.get("operatorid");
        this.operatorId = operator == null ? null : toLong(operator);
        this.comment = (String) obj.get("comment");
        // A missing duration reads as 0 milliseconds.
        this.executionMillis = toLong(obj.get("executionmillis"));
    }

    /**
     * Converts through the text form: Integer 42 gives "42" and then 42L, and the string "7" gives
     * 7L, but a value whose text is not a whole number, such as 1.5, makes Long.parseLong throw
     * NumberFormatException.
     */
    private static long toLong(Object value) {
        return value == null ? 0L : Long.parseLong(String.valueOf(value));
    }

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FID")
    public long getId() {
        return id;
    }

    public EarlyWarnLog setId(long id) {
        this.id = id;
        return this;
    }

    @SimplePropertyAttribute(alias = "FWARNSCHEDULEID")
    public String getWarnScheduleId() {
        return warnScheduleId;
    }

    public EarlyWarnLog setWarnScheduleId(String warnScheduleId) {
        this.warnScheduleId = warnScheduleId;
        return this;
    }

    @SimplePropertyAttribute(alias = "FEARLYWARNID")
    public String getEarlyWarnId() {
        return earlyWarnId;
    }

    public EarlyWarnLog setEarlyWarnId(String earlyWarnId) {
        this.earlyWarnId = earlyWarnId;
        return this;
    }

    @SimplePropertyAttribute(alias = "FSTARTTIME")
    public Date getStartTime() {
        return startTime;
    }

    public EarlyWarnLog setStartTime(Date startTime) {
        this.startTime = startTime;
        return this;
    }

    @SimplePropertyAttribute(alias = "FENDTIME")
    public Date getEndTime() {
        return endTime;
    }

    public EarlyWarnLog setEndTime(Date endTime) {
        this.endTime = endTime;
        return this;
    }

    @SimplePropertyAttribute(alias = "FSTATUS")
    public String getStatus() {
        return status;
    }

    public EarlyWarnLog setStatus(String status) {
        this.status = status;
        return this;
    }

    @SimplePropertyAttribute(alias = "FOPERATIONTYPE")
    public String getOperationType() {
        return operationType;
    }

    public EarlyWarnLog setOperationType(String operationType) {
        this.operationType = operationType;
        return this;
    }

    /**
     * May return null when no operator was recorded, so unboxing it into a long needs a check
     * first.
     */
    @SimplePropertyAttribute(alias = "FOPERATORID")
    public Long getOperatorId() {
        return operatorId;
    }

    public EarlyWarnLog setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
        return this;
    }

    @SimplePropertyAttribute(alias = "FCOMMENT")
    public String getComment() {
        return comment;
    }

    public EarlyWarnLog setComment(String comment) {
        this.comment = comment;
        return this;
    }

    @SimplePropertyAttribute(alias = "FEXECUTIONMILLIS")
    public long getExecutionMillis() {
        return executionMillis;
    }

    public EarlyWarnLog setExecutionMillis(long executionMillis) {
        this.executionMillis = executionMillis;
        return this;
    }
}
