/*
 * Organisation types, each pairing a two-digit code with a resource key for its label; codes 10
 * and 20 are defined.
 */
package com.selnotix.kmss.elec.core.authentication;

import com.selnotix.kmss.elec.core.IEnum;

/**
 * 组织类型
 */
public enum OrgTypeEnum implements IEnum
{
	// 有限组织
	ORG_LEGAL("10", "elec-core:auth.org.type.10"),

	// 个体户
	INDIVIDUAL_BUSINESS("20", "elec-core:auth.org.type.20");

	/**
	 * The fields are final, so a constant's code and key are fixed once the enum is loaded.
	 */
	private final String code;

	private final String resourceKey;

	OrgTypeEnum(String code, String resourceKey)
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
