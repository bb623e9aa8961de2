/*
 * The function rights the early-warning pages check, each with the permission item it stands for.
 */
package kd.bos.designer.earlywarn.permission;

/**
 * 预警功能权限
 *
 */
public enum EarlyWarnPermissionEnum {

    SAVE("save"),

    DELETE("4715e1f1000000ac"),

    /**
     * 扩展：需要新增权限及修改权限项
     */
    EXTEND("4715a0df000000ac"),

    MODIFY("4715a0df000000ac"),

    IMPORT("import"),

    EXPORT("export"),

    COPY("copy"),

    /**
     * 新增：按新增权限判断，没有权限项
     */
    NEW(null),

    DISABLE("disable"),

    ENABLE("enable"),

    MANUAL("manual");

    private final String permItemId;

    EarlyWarnPermissionEnum(String permItemId) {
        this.permItemId = permItemId;
    }

    /**
     * 权限项ID
     */
    public String getPermItemId() {
        return permItemId;
    }
}
