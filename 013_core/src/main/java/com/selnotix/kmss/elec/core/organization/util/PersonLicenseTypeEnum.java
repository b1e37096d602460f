/*
 * Enumerates personal identity document types, each with a two-digit string code and a resource
 * key for its label, read back through the IEnum getters.
 */
package com.selnotix.kmss.elec.core.organization.util;

import com.selnotix.kmss.elec.core.IEnum;

public enum PersonLicenseTypeEnum implements IEnum {
    IDCARD("00", "elec-core-organization:person.license.type.00"),  //内地居民身份证
    PASSPORT("01", "elec-core-organization:person.license.type.01"),  //护照
    H_PASS("02", "elec-core-organization:person.license.type.02"),//中国香港身份证
    MTP("03", "elec-core-organization:person.license.typee.03"), // 中华人民共和国澳门特别行政区身份证
    OTHER("04", "elec-core-organization:person.license.type.04"),   //其他证件类型
    /**
     * M_PASS is declared after OTHER and takes code 05, so the catch-all OTHER (04) is not the
     * highest code; look a constant up by its code rather than by position.
     */
    M_PASS("05","elec-core-organization:person.license.type.05");    //港澳居民往来内地通行证

    private final String code;
    private final String resourceKey;

    //定义构造方法
    PersonLicenseTypeEnum(String code, String resourceKey) {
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
