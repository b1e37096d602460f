/*
 * Enumerates the two kinds of evidence tag a seal-use record can carry. Each constant pairs a
 * stored code with a resource key that IEnum callers can look up for display text.
 */
package com.selnotix.kmss.elec.core.seal.enums;

import com.selnotix.kmss.elec.core.IEnum;

/**
 * 存证验签标识类型
 */
public enum ElecSealEvidTagTypeEnum implements IEnum {

    /**
     * Codes "0" and "1" match the evidTagType note in ElecExternalSealUseEvidVO, which reads them
     * as file path and file attachment ID.
     */
    URL("0", "elec-core:enums.seal.evid.tag.0"), ATT_FD_ID("1", "elec-core:enums.seal.evid.tag.1");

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


    ElecSealEvidTagTypeEnum(String code, String resourceKey) {
        this.code = code;
        this.resourceKey = resourceKey;
    }

}
