/*
 * A localized label kept as its Chinese text, resource id and project. The label is looked up
 * anew on each call, so an enum constant holding a bridge follows the current language.
 */
package kd.bos.entity.earlywarn.warnschedule.messageconfig;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言描述
 *
 */
public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String description;

    private final String resourceId;

    private final String project;

    /**
     * @param description 中文描述
     * @param resourceId  资源ID
     * @param project     资源所在项目
     */
    public MultiLangEnumBridge(String description, String resourceId, String project) {
        this.description = description;
        this.resourceId = resourceId;
        this.project = project;
    }

    /**
     * 当前语言的描述
     */
    public String getDescription() {
        return loadKDString();
    }

    /**
     * 每次调用都重新加载当前语言的描述
     */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, project);
    }
}
