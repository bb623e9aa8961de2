/*
 * Function-right checks of the early-warning pages, answered by the platform's permission service.
 */
package kd.bos.designer.earlywarn.permission;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 预警功能权限校验
 *
 */
public class EarlyWarnPermission {

    /**
     * 用户是否有该功能权限，没有授权即无权限
     *
     * @param permission   功能
     * @param userId       用户ID
     * @param appId        应用ID
     * @param entityNumber 实体编码
     * @return 是否有权限
     */
    public static boolean permissionVerification(EarlyWarnPermissionEnum permission, long userId, String appId,
            String entityNumber) {
        switch (permission) {
            case NEW:
                return PermissionServiceHelper.hasNewPermission(userId, appId, entityNumber);
            case EXTEND:
                return PermissionServiceHelper.hasNewPermission(userId, appId, entityNumber)
                        && PermissionServiceHelper.hasSpecificPerm(userId, appId, entityNumber, permission.getPermItemId());
            default:
                return PermissionServiceHelper.hasSpecificPerm(userId, appId, entityNumber, permission.getPermItemId());
        }
    }
}
