/*
 * Marks a certificate as inner (code "0") or outer (code "1"), each with a message key for its
 * label.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.elec.core.IEnum;

public enum CertRangeEnum implements IEnum {

	// 内部
	INNER("0", "elec-core-certification:enums.range.0"),
	// 外部
	OUTER("1", "elec-core-certification:enums.range.1");

	private final String code;
	private final String resourceKey;
	/**
	 * Only the enum constants can call this constructor, so the two pairs above are the full set.
	 */
	CertRangeEnum(String code, String resourceKey) {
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

}
