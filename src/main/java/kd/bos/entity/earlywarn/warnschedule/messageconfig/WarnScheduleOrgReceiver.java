/*
 * An org chosen as receiver in the org receiver dialog: the org id, whether its sub-orgs are
 * included ("include"/"notinclude"), whom of it to notify ("all"/"director") and its name.
 * Passed between the dialogs as JSON.
 */
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

import java.io.Serializable;

/**
 * 组织接收人
 *
 */
public class WarnScheduleOrgReceiver implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pkId;

    private String includeType;

    private String scope;

    private String name;

    public WarnScheduleOrgReceiver() {
    }

    public WarnScheduleOrgReceiver(String pkId, String includeType, String scope) {
        this.pkId = pkId;
        this.includeType = includeType;
        this.scope = scope;
    }

    public WarnScheduleOrgReceiver(String pkId, String includeType, String scope, String name) {
        this(pkId, includeType, scope);
        this.name = name;
    }

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public String getIncludeType() {
        return includeType;
    }

    public void setIncludeType(String includeType) {
        this.includeType = includeType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
