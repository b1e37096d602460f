/*
 * Tells organisation customers from individual customers by string code, using the same message
 * keys as CertType.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.elec.core.IEnum;

/**
 * ORG is declared first, so values() and ordinal() run opposite to code order: ORG has ordinal 0
 * but code "2".
 */
public enum CertCustomerType implements IEnum {
	// 机构
	ORG("2", "elec-core-certification:enums.authen_type.2"),
	// 个人
	PERSON("1", "elec-core-certification:enums.authen_type.1");

	private final String code;
	private final String resourceKey;


	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getResourceKey() {
		return resourceKey;
	}


	CertCustomerType(String code, String resourceKey) {
		this.code = code;
		this.resourceKey = resourceKey;
	}

}
