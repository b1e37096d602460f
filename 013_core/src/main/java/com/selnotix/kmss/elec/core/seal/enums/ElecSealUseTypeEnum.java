/*
 * Enumerates the offline seal use types, apply and borrow. Each exposes a two-digit code and a
 * resource key through IEnum.
 */
package com.selnotix.kmss.elec.core.seal.enums;

import com.selnotix.kmss.elec.core.IEnum;

/**
 *  线下用章的用章类型
 */
public enum ElecSealUseTypeEnum implements IEnum {

    /**
     * The comma before the semicolon is legal Java and adds no constant, so there are two values.
     */
    APPLY("00", "elec-core:enums.use.type.00"), BORROW("01", "elec-core:enums.use.type.01"),;

    private final String code;

    @Override
    public String getCode() {
        return code;
    }

    private final String resourceKey;

    @Override
    public String getResourceKey() {
        return resourceKey;
    }

    ElecSealUseTypeEnum(String code, String resourceKey) {
        this.code = code;
        this.resourceKey = resourceKey;
    }
}
