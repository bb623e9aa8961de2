/*
 * One plugin registered on an early-warn object: the plugin's class name and whether it is
 * enabled. Stored as JSON within the object's element.
 */
package kd.bos.entity.earlywarn.warn;

import java.io.Serializable;

/**
 * 预警对象注册的插件
 *
 */
public class EWPlugin implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 插件类全名
     */
    private String className;

    private boolean enabled;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
