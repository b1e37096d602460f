/*
 * Identification types, each pairing a stored two-digit code with a resource key for its display
 * label.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.IEnum;

/**
 * 证件类型 
 */
public enum IdentificationTypeEnum implements IEnum {
	// 身份证
	ID("00", "elec-core:auth.id.type.00"),
	// 护照
	PASSPORT_ID("01", "elec-core:auth.id.type.01");
	/**
	 * Code and key are final and are set once in the constructor, so each constant's values never
	 * change.
	 */
	private final String code;

	private final String resourceKey;
	 
	 IdentificationTypeEnum(String code, String resourceKey)
    {
		this.code = code;
		this.resourceKey = resourceKey;
	}
	
   /**
     * 编码
     */
	@Override
    public String getCode()
    {
        return code;
    }
    /**
     * 资源文件key
     */
	@Override
    public String getResourceKey()
    {
        return resourceKey;
    }

}
