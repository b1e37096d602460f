/*
 * Lists the states of an enterprise authorization, each a string code with a resource key under
 * the authorize prefix: 20 unauthorized, 30 in progress, 32 rejected, 33 notified, 34 not
 * notified, 40 authorized, 41 failed.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.IEnum;

public enum  AuthorizeAuthStatusEnum implements IEnum{
    /**
     * 未授权
     */
    UNAUTH("20", "elec-core:enums.authorize.auth_status.20"),

    /**
     * 授权中
     */
    AUTHING("30", "elec-core:enums.authorize.auth_status.30"),

    /**
     * 已驳回
     */
    REJECTED("32", "elec-core:enums.authorize.auth_status.32"),
    
    /**
     * 已通知
     */
    NOTIFIED("33", "elec-core:enums.authorize.auth_status.33"),
    
    /**
     * 未通知
     */
    UNNOTIFIED("34", "elec-core:enums.authorize.auth_status.34"),

    /**
     * 已授权
     */
    AUTHED("40", "elec-core:enums.authorize.auth_status.40"),

    /**
     * 实名失败41
     */
    AUTH_FAILED("41", "elec-core:enums.authorize.auth_status.41");

    /**
     * Codes 20, 30, 40 and 41 repeat those of AuthStatusEnum, so a bare code does not show which
     * enum it came from; the field holding it determines that.
     */
    private String code;
    
    private String resourceKey;
    
    private  AuthorizeAuthStatusEnum(String code, String resourceKey){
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
