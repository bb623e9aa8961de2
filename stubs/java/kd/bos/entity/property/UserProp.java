package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in for the host platform's UserProp: a field referring to a user (bos_user).
 */
public class UserProp extends BasedataProp {

    public UserProp(String name, String alias, LocaleString displayName) {
        super(name, alias, displayName, "bos_user");
    }
}
