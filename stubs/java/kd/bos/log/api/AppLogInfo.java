package kd.bos.log.api;

import java.util.Date;

/**
 * Stand-in for the host platform's AppLogInfo: one entry of the operation log (who did what, on which page and
 * business object, when).
 */
public class AppLogInfo {

    private Long userID;

    private Date opTime;

    private String formID;

    private String bizObjID;

    private String opName;

    private String opDescription;

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public void setOpTime(Date opTime) {
        this.opTime = opTime;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }
}
