/*
 * Separates legal-person certificates from natural-person certificates by string code, with the
 * same message keys as CertCustomerType, so code "2" shows the same label in both enums.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.elec.core.IEnum;

public enum CertType implements IEnum {

	// 法人
	ORG("2", "elec-core-certification:enums.authen_type.2"),
	// 自然人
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


	CertType(String code, String resourceKey) {
		this.code = code;
		this.resourceKey = resourceKey;

	}

}
