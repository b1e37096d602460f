/*
 * Payment authentication statuses, each pairing a two-digit code with a resource key for its
 * label.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.IEnum;

public enum PaymentAuthStatusEnum implements IEnum {

    /**
     * Codes rise from 20 to 30 to 40 through unauthenticated, in progress and authenticated; 41
     * marks failure.
     */
    UNAUTH("20", "elec-core:enums.payment.auth_status.20"),
    
    AUTHING("30", "elec-core:enums.payment.auth_status.30"),
    
    AUTHED("40", "elec-core:enums.payment.auth_status.40"),

    AUTH_FAILED("41", "elec-core:enums.payment.auth_status.41");

    /**
     * Unlike the enums with final fields, these fields are not final, though only the constructor
     * assigns them.
     */
    private String code;

    private String resourceKey;

     PaymentAuthStatusEnum(String code, String resourceKey) {
        this.code = code;
        this.resourceKey = resourceKey;
    }

    /**
     * 编码
     */
    @Override
    public String getCode() {
        return code;
    }

    /**
     * 资源文件key
     *
     * @return
     */
    @Override
    public String getResourceKey() {
        return resourceKey;
    }

}
