/*
 * Describes one organization whose members receive a warning: its id, whether sub-organizations
 * count, and whether everyone or only directors are reached. equals and hashCode compare all three
 * fields null-safely, so equal receivers collapse into one entry in sets and map keys.
 * convertToMap turns the object into a map of boolean flags plus the organization id.
 */
package kd.bos.service.earlywarn.engine;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

public class OrgReceiver {

    private Long orgId;

    /**
     * 是否包含下级组织：include / notinclude
     */
    private String includeType;

    /**
     * 接收范围：all / director
     */
    private String scope;

    /**
     * The one-argument form uses the defaults notinclude and all, which convertToMap turns into
     * false for both flags.
     */
    public OrgReceiver(Long orgId) {
        this.orgId = orgId;
        // 默认不包含下级，范围为全部
        this.includeType = "notinclude";
        this.scope = "all";
    }

    public OrgReceiver(Long orgId, String includeType, String scope) {
        this.orgId = orgId;
        this.includeType = includeType;
        this.scope = scope;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getIncludeType() {
        return includeType;
    }

    public void setIncludeType(String includeType) {
        this.includeType = includeType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OrgReceiver) {
            OrgReceiver orgReceiver = (OrgReceiver) obj;
            return isLongEquals(this.getOrgId(), orgReceiver.getOrgId())
                    && StringUtils.equals(this.getIncludeType(), orgReceiver.getIncludeType())
                    && StringUtils.equals(this.getScope(), orgReceiver.getScope());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = 1;
        // Uses the same three fields as equals, so equal objects hash equally; changing a field
        // through a setter changes the hash, and an instance already stored in a hash set or as a
        // map key is then no longer found.
        hashCode = 31 * hashCode + (orgId == null ? 0 : orgId.hashCode());
        hashCode = 31 * hashCode + (includeType == null ? 0 : includeType.hashCode());
        hashCode = 31 * hashCode + (scope == null ? 0 : scope.hashCode());
        return hashCode;
    }

    private boolean isLongEquals(Long l1, Long l2) {
        if (null == l1 && null == l2) {
            return true;
        }

        if (null != l1 && null != l2) {
            return l1.equals(l2);
        }

        // Exactly one null id counts as unequal.
        return false;
    }

    /**
     * 转化为map结构
     */
    public Map<String, Object> convertToMap() {
        Map<String, Object> orgInfo = new HashMap<>(4);
        // Only the exact strings include and director set the flags; any other value, including
        // null, gives false. For includeType include and scope all, the map holds isIncludeSubOrg
        // true, isManager false, isIncludeDisable false and the orgId as stored.
        boolean isIncludeSub = StringUtils.equals(this.getIncludeType(), "include");
        // 是否包含子节点
        orgInfo.put("isIncludeSubOrg", isIncludeSub);
        boolean isManager = StringUtils.equals(this.getScope(), "director");
        // 是否仅负责人
        orgInfo.put("isManager", isManager);
        // 是否包括禁用的组织，默认否
        orgInfo.put("isIncludeDisable", false);
        // 组织id
        orgInfo.put("orgId", this.getOrgId());
        return orgInfo;
    }

}
