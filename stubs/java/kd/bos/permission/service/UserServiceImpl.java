package kd.bos.permission.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.IUserService;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the host platform's implementation of IUserService, registered in
 * services/host.properties. Answers from the bos_org rows of the store: an org's members are its
 * "members" entry rows (user, director flag); sub-orgs are the orgs whose "parent" chain reaches it.
 * Only enabled users are returned.
 */
public class UserServiceImpl implements IUserService {

    @Override
    public Map<String, List<Long>> getPersonByCondition(List<Map<String, Object>> conditions) {
        Map<String, List<Long>> result = new HashMap<>();
        if (conditions == null || conditions.isEmpty()) {
            return result;
        }
        Map<Long, DynamicObject> orgs = new HashMap<>();
        for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id, parent, enable, members", null)) {
            orgs.put(toLong(org.getPkValue()), org);
        }
        for (Map<String, Object> condition : conditions) {
            Long orgId = toLong(condition.get("orgId"));
            boolean includeSub = Boolean.TRUE.equals(condition.get("isIncludeSubOrg"));
            boolean onlyManager = Boolean.TRUE.equals(condition.get("isManager"));
            boolean includeDisable = Boolean.TRUE.equals(condition.get("isIncludeDisable"));
            Set<Long> persons = new LinkedHashSet<>();
            for (DynamicObject org : orgs.values()) {
                Long id = toLong(org.getPkValue());
                boolean match = id.equals(orgId)
                        || includeSub && (includeDisable || org.getBoolean("enable")) && isUnder(org, orgId, orgs);
                if (match) {
                    collectMembers(org, onlyManager, persons);
                }
            }
            String key = String.valueOf(orgId);
            List<Long> old = result.get(key);
            if (old != null) {
                persons.addAll(old);
            }
            result.put(key, new ArrayList<>(persons));
        }
        return result;
    }

    private boolean isUnder(DynamicObject org, Long ancestorId, Map<Long, DynamicObject> orgs) {
        Set<Long> seen = new LinkedHashSet<>();
        DynamicObject parent = (DynamicObject) org.get("parent");
        while (parent != null && seen.add(toLong(parent.getPkValue()))) {
            Long parentId = toLong(parent.getPkValue());
            if (parentId.equals(ancestorId)) {
                return true;
            }
            DynamicObject stored = orgs.get(parentId);
            parent = stored == null ? null : (DynamicObject) stored.get("parent");
        }
        return false;
    }

    private void collectMembers(DynamicObject org, boolean onlyManager, Set<Long> persons) {
        for (DynamicObject member : org.getDynamicObjectCollection("members")) {
            DynamicObject user = (DynamicObject) member.get("user");
            if (user == null || onlyManager && !member.getBoolean("director") || !user.getBoolean("enable")) {
                continue;
            }
            persons.add(toLong(user.getPkValue()));
        }
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : Long.valueOf(value.toString());
    }
}
