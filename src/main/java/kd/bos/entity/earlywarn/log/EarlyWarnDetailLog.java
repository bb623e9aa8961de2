/*
 * One detail entry of a run's log (ORM bean of table T_WARN_MONITOR_DETAILLOG, the entry rows of
 * entity warn_earlywarn_log): the log it belongs to (id), its own key (entryId), its order (seq),
 * the action that wrote it, when, and what it says. Setters return the entry so they can be
 * chained.
 */
package kd.bos.entity.earlywarn.log;

import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 监控日志明细
 *
 */
@DataEntityTypeAttribute(name = "warn_earlywarn_detaillog", tableName = "T_WARN_MONITOR_DETAILLOG")
public class EarlyWarnDetailLog {

    /**
     * 所属监控日志ID
     */
    private long id;

    private long entryId;

    private int seq;

    /**
     * 写日志的动作（多语言标签 JSON）
     */
    private String action;

    private Date createTime;

    private String result;

    /**
     * 日志格式
     */
    private String logformat;

    private String resultTag;

    @SimplePropertyAttribute(alias = "FID")
    public long getId() {
        return id;
    }

    public EarlyWarnDetailLog setId(long id) {
        this.id = id;
        return this;
    }

    @SimplePropertyAttribute(isPrimaryKey = true, alias = "FENTRYID")
    public long getEntryId() {
        return entryId;
    }

    public EarlyWarnDetailLog setEntryId(long entryId) {
        this.entryId = entryId;
        return this;
    }

    @SimplePropertyAttribute(alias = "FSEQ")
    public int getSeq() {
        return seq;
    }

    public EarlyWarnDetailLog setSeq(int seq) {
        this.seq = seq;
        return this;
    }

    @SimplePropertyAttribute(alias = "FACTION")
    public String getAction() {
        return action;
    }

    public EarlyWarnDetailLog setAction(String action) {
        this.action = action;
        return this;
    }

    @SimplePropertyAttribute(alias = "FCREATETIME")
    public Date getCreateTime() {
        return createTime;
    }

    public EarlyWarnDetailLog setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    @SimplePropertyAttribute(alias = "FRESULT")
    public String getResult() {
        return result;
    }

    public EarlyWarnDetailLog setResult(String result) {
        this.result = result;
        return this;
    }

    @SimplePropertyAttribute(alias = "FLOGFORMAT")
    public String getLogformat() {
        return logformat;
    }

    public EarlyWarnDetailLog setLogformat(String logformat) {
        this.logformat = logformat;
        return this;
    }

    @SimplePropertyAttribute(alias = "FRESULTTAG")
    public String getResultTag() {
        return resultTag;
    }

    public EarlyWarnDetailLog setResultTag(String resultTag) {
        this.resultTag = resultTag;
        return this;
    }
}
