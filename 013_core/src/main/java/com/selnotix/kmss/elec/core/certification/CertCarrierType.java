/*
 * Names the four carrier kinds a certificate can be held on, pairing each string code from "1" to
 * "4" with its message key.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.elec.core.IEnum;

public enum CertCarrierType implements IEnum {
	// 软证书
	SOFT("1", "elec-core-certification:enums.carrier.1"),
	// UKEY
	UKEY("2", "elec-core-certification:enums.carrier.2"), 
	// 场景证书
	SCENARIO("3", "elec-core-certification:enums.carrier.3"), 
	//盾
	SHIELD("4", "elec-core-certification:enums.carrier.4");

	/**
	 * In every constant here the message key ends in the same digit as its code.
	 */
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


	CertCarrierType(String code, String resourceKey) {
		this.code = code;
		this.resourceKey = resourceKey;

	}

}
