/*
 * Enumerates the document types an organization can identify itself with, each with a two-digit
 * string code and a resource key for its label, read back through the IEnum getters.
 */
package com.selnotix.kmss.elec.core.organization.util;

import com.selnotix.kmss.elec.core.IEnum;

public enum OrgLicenseTypeEnum implements IEnum {
    ORG_ID("00", "elec-core-organization:org.license.type.00"),  //组织机构代码证
    CREDIT_ID("01", "elec-core-organization:org.license.type.01"),  //社会信用代码证
    INDUSTRY_REGI_ID("02", "elec-core-organization:org.license.type.02"),  //工商注册代码证
    /**
     * OTHER, code 03, covers any document that is not one of the three named types.
     */
    OTHER("03", "elec-core-organization:org.license.type.03");   //其他证件类型


    private final String code;
    private final String resourceKey;

    //定义构造方法
    OrgLicenseTypeEnum(String code, String resourceKey) {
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
