package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the host platform's PermissionServiceHelper: function rights of a user, granted as
 * perm_userperm rows (user, app, entity, permission item). No row, no right. The "new" right is the
 * permission item {@code "new"}.
 */
public class PermissionServiceHelper {

    private static final String NEW_PERM_ITEM = "new";

    private PermissionServiceHelper() {
    }

    /**
     * 是否有新增权限
     */
    public static boolean hasNewPermission(long userId, String appId, String entityNum) {
        return hasSpecificPerm(userId, appId, entityNum, NEW_PERM_ITEM);
    }

    /**
     * 是否有指定权限项的权限
     */
    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        QFilter filter = new QFilter("user.id", "=", userId)
                .and(new QFilter("app", "=", appId))
                .and(new QFilter("entity", "=", entityNum))
                .and(new QFilter("permitem", "=", permItemId));
        return QueryServiceHelper.exists("perm_userperm", filter.toArray());
    }
}
