package kd.bos.permission.cache.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the host platform's PermRoleHelper: users of roles, from the perm_role rows of the
 * store (each role lists its users in the "users" entry).
 */
public class PermRoleHelper {

    private PermRoleHelper() {
    }

    /**
     * 获取角色下启用的用户
     *
     * @param roleIds 角色id
     * @return 这些角色中启用状态的用户id
     */
    public static Set<Long> getEnableUserIds(Set<String> roleIds) {
        Set<Long> userIds = new LinkedHashSet<>();
        if (roleIds == null || roleIds.isEmpty()) {
            return userIds;
        }
        QFilter filter = new QFilter("id", "in", new ArrayList<>(roleIds));
        for (DynamicObject role : BusinessDataServiceHelper.load("perm_role", "id, users", filter.toArray())) {
            for (DynamicObject row : role.getDynamicObjectCollection("users")) {
                DynamicObject user = (DynamicObject) row.get("user");
                if (user != null && user.getBoolean("enable")) {
                    userIds.add(((Number) user.getPkValue()).longValue());
                }
            }
        }
        return userIds;
    }
}
