package kd.bos.entity.property;

import java.util.Arrays;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * Stand-in for the host platform's MulBasedataProp: a field referring to several basedata rows; each row of its
 * collection holds the referenced data entity under "fbasedataid" and its id under "fbasedataid_id".
 */
public class MulBasedataProp extends DynamicCollectionProperty {

    private final String baseEntityId;
    private final String orgFunc;

    public MulBasedataProp(String name, String alias, LocaleString displayName, String baseEntityId, String orgFunc) {
        super(name, alias, displayName, new DynamicObjectType(name, null, Arrays.asList(
                new BasedataProp("fbasedataid", "FBASEDATAID", displayName, baseEntityId),
                new DynamicSimpleProperty("fbasedataid_id", "FBASEDATAID_ID", displayName, Long.class))));
        this.baseEntityId = baseEntityId;
        this.orgFunc = orgFunc;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public String getOrgFunc() {
        return orgFunc;
    }
}
