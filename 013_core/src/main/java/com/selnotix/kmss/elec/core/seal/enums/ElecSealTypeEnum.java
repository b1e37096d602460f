package com.selnotix.kmss.elec.core.seal.enums;

/**
 * 印章类型
 *
 */
public enum ElecSealTypeEnum {

    /**
     * 实体
     */
    physical,

    /**
     * 电子
     */
    electrical,

    /**
     * 防伪
     */
    antiforgery
}
