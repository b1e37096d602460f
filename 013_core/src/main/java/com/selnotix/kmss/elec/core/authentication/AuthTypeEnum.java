/*
 * Lists the personal authentication levels P1 to P4 and the enterprise levels E1 to E3, each with
 * a string code and a label resource key, and adds two static checks that classify a raw code
 * string as enterprise or personal.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.IEnum;

/**
 * @Description: 认证类型枚举
 */
public enum AuthTypeEnum implements IEnum {

    /**
     * 个人认证一级
     */
    P_LVL1("P1", "elec-core:auth.type.p1"),

    /**
     * 个人认证二级
     */
    P_LVL2("P2", "elec-core:auth.type.p2"),

    /**
     * 个人认证三级
     */
    P_LVL3("P3", "elec-core:auth.type.p3"),

    /**
     * 个人认证四级
     */
    P_LVL4("P4", "elec-core:auth.type.p4"),

    /**
     * 企业认证一级
     */
    E_LVL1("E1", "elec-core:auth.type.e1"),

    /**
     * 企业认证二级
     */
    E_LVL2("E2", "elec-core:auth.type.e2"),
    
    /**
     * 企业认证三级
     */
    E_LVL3("E3", "elec-core:auth.type.e3");

    private final String code;
    
    private final String resourceKey;
    

    private AuthTypeEnum(String code, String resourceKey) {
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

    /**
     * Calls equals on each enterprise constant's code with the argument, so a null code yields
     * false rather than an exception; the match is case-sensitive, so "E2" gives true while "e2"
     * or "P1" give false.
     */
    public final static boolean isEnterpriseAuth(String code) {
        if((!E_LVL1.getCode().equals(code)) && (!E_LVL2.getCode().equals(code)) && (!E_LVL3.getCode().equals(code))) {
            return false;
        }
        return true;
    }
    
    /**
     * Same pattern over P1 to P4; a code can match at most one of the two checks, and an unknown
     * code such as "X1" fails both.
     */
    public final static boolean isPersonalAuth(String code) {
        if((!P_LVL1.getCode().equals(code)) && (!P_LVL2.getCode().equals(code)) && (!P_LVL3.getCode().equals(code)) && (!P_LVL4.getCode().equals(code))) {
            return false;
        }
        return true;
    }
    
}
