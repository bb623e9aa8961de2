/*
 * What the copy dialog of an early-warn object returns to the list: the number, name and app of
 * the copy.
 */
package kd.bos.designer.earlywarn.warn.bo;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 复制业务预警对象的参数
 *
 */
public class EWCopyBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String number;

    private final LocaleString name;

    private final String bizAppId;

    public EWCopyBo(String number, LocaleString name, String bizAppId) {
        this.number = number;
        this.name = name;
        this.bizAppId = bizAppId;
    }

    public String getNumber() {
        return number;
    }

    public LocaleString getName() {
        return name;
    }

    public String getBizAppId() {
        return bizAppId;
    }
}
