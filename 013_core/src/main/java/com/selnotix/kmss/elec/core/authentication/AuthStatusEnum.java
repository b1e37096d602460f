/*
 * Lists the four states of a real-name authentication, each pairing a numeric string code (20
 * unauthenticated, 30 in progress, 40 authenticated, 41 failed) with the resource key for its
 * display label.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.IEnum;

public enum AuthStatusEnum implements IEnum {

    /**
     * 未认证20
     */
	UNAUTH("20", "elec-core:enums.auth_status.20"),

    /**
     * 认证中30
     */
	AUTHING("30", "elec-core:enums.auth_status.30"),

    /**
     * 实名40
     */
	AUTHED("40", "elec-core:enums.auth_status.40"),

    /**
     * 实名失败41
     */
	AUTH_FAILED("41", "elec-core:enums.auth_status.41");

    /**
     * Codes are strings, so compare them with equals on getCode() rather than as numbers.
     */
    private String code;
    
    private String resourceKey;
    
    private AuthStatusEnum(String code, String resourceKey) {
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
