/*
 * Organisation identification types, each pairing a code with a resource key for its label; one
 * constant is defined.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.IEnum;

/**
 * 组织证件类型
 */
public enum OrgIdentificationTypeEnum implements IEnum {
	// 统一社会信用代码
	CREDITE_ID("02", "elec-core:auth.org.id.type.20");
	/**
	 * Both fields are final and are assigned only in the constructor.
	 */
	private final String code;

	private final String resourceKey;
	 
	OrgIdentificationTypeEnum(String code, String resourceKey)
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
