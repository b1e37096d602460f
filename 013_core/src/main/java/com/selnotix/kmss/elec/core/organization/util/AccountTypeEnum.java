/*
 * Lists the account kinds an organization record can carry, pairing each two-digit string code
 * with a resource key for its display label.
 */
package com.selnotix.kmss.elec.core.organization.util;

import com.selnotix.kmss.elec.core.IEnum;

public enum AccountTypeEnum implements IEnum {
    /**
     * The external VOs return PERSON's or ORG's code when no account type was set.
     */
    PERSON("00", "elec-core-organization:account.type.00"),
    ORG("01", "elec-core-organization:account.type.01"),
    OTHER("02", "elec-core-organization:account.type.02");

    private final String code;
    private final String resourceKey;

    //定义构造方法
    AccountTypeEnum(String code, String resourceKey) {
        this.code = code;
        this.resourceKey = resourceKey;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getResourceKey() {
        return resourceKey;
    }
}
