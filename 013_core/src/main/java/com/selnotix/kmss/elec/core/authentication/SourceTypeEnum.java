/*
 * Source types for an authentication record, each pairing a two-digit code with a label resource
 * key: 00 for inner and 03 for third.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.IEnum;

public enum SourceTypeEnum implements IEnum {

    INNER("00", "elec-core:enums.source_type.00"),
    THIRD("03", "elec-core:enums.source_type.03");

    /**
     * These fields are not final, but only the constructor assigns them.
     */
    private String code;

    private String resourceKey;

    SourceTypeEnum(String code, String resourceKey) {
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
