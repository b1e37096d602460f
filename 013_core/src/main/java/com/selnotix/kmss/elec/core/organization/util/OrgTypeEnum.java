/*
 * Gives each organization kind a two-digit string code (00 to 02) and a resource key for its
 * label, exposed through the IEnum getters.
 */
package com.selnotix.kmss.elec.core.organization.util;

import com.selnotix.kmss.elec.core.IEnum;

//组织类型枚举
public enum OrgTypeEnum implements IEnum {
    REGISTERED_COMPANY("00", "elec-core-organization:org.type.00"),  //工商注册企业
    ORGANIZATION("01", "elec-core-organization:org.type.01"),  //机关单位
    /**
     * OTHER, code 02, covers organizations that are neither registered companies nor government
     * bodies.
     */
    OTHER("02", "elec-core-organization:org.type.02");   //其他组织


    private final String code;
    private final String resourceKey;

    //定义构造方法
    OrgTypeEnum(String code, String resourceKey) {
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
