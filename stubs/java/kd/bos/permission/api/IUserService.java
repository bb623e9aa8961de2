package kd.bos.permission.api;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's IUserService: people of organizations, obtained through
 * {@code ServiceFactory.getService(IUserService.class)}.
 */
public interface IUserService {

    /**
     * 按组织条件查询人员
     *
     * @param conditions 每项一个组织：orgId，isIncludeSubOrg（含下级组织），isManager（仅负责人），
     *                   isIncludeDisable（含禁用的下级组织）
     * @return key：组织id（文本），value：该条件下的人员id
     */
    Map<String, List<Long>> getPersonByCondition(List<Map<String, Object>> conditions);
}
