package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's OrgProp: a field referring to an org (bos_org) of an org function.
 */
public class OrgProp extends BasedataProp {

    private final String orgFunc;

    public OrgProp(String name, String alias, LocaleString displayName, String orgFunc) {
        super(name, alias, displayName, "bos_org");
        this.orgFunc = orgFunc;
    }

    public String getOrgFunc() {
        return orgFunc;
    }
}
