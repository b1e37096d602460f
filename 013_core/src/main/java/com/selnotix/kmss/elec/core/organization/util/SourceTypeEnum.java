/*
 * Separates internal from external records: INNER is code 00 and EXTERNAL is code 01, each with a
 * resource key for its label.
 */
package com.selnotix.kmss.elec.core.organization.util;

import com.selnotix.kmss.elec.core.IEnum;

public enum SourceTypeEnum implements IEnum {
    INNER("00", "elec-core-organization:source.type.00"),
    /**
     * DefaultExternalOrgVO and DefaultExternalPersonVO report this code when their source type is
     * unset.
     */
    EXTERNAL("01", "elec-core-organization:source.type.01");

    private final String code;
    private final String resourceKey;

    //定义构造方法
    SourceTypeEnum(String code, String resourceKey) {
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
