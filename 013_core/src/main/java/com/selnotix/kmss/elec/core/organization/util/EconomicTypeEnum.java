/*
 * Maps each economic type to a two-digit string code, 00 through 08 in declaration order, plus a
 * resource key for its display label, both read through the IEnum getters.
 */
package com.selnotix.kmss.elec.core.organization.util;

import com.selnotix.kmss.elec.core.IEnum;

//经济类型枚举
public enum EconomicTypeEnum implements IEnum {
    STATE_OWNED_ECONOMY("00", "elec-core:org.economic.type.00"),
    COLLECTIVE_ECONOMY("01", "elec-core:org.economic.type.01"),
    PRIVATE_SECTOR("02", "elec-core:org.economic.type.02"),
    INDIVIDUAL_ECONOMY("03", "elec-core:org.economic.type.03"),
    POOLING_ECONOMY("04", "elec-core:org.economic.type.04"),
    SHARE_ECONOMY("05", "elec-core:org.economic.type.05"),
    FOREIGN_INVESTMENT("06", "elec-core:org.economic.type.06"),
    HK_MO_TWN_INVESTMENT("07", "elec-core:org.economic.type.07"),
    OTHER_ECONOMY("08", "elec-core-organization:org.economic.type.08");

    private final String code;
    private final String resourceKey;

    //定义构造方法
    EconomicTypeEnum(String code, String resourceKey) {
        // Codes are kept as strings, so a value such as 08 keeps its leading zero when stored or
        // compared.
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
