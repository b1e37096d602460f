/*
 * Lists the three states of a certificate application, each with a string code and the message key
 * that resolves its display text through IEnum.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.elec.core.IEnum;

public enum CertApplyStatusEnum implements IEnum {
	//申请中
	PEDDING("10", "elec-core-certification:enums.cert_apply_status.10"),
	//已通过  录入完成 申请成功
	APPROVED("11", "elec-core-certification:enums.cert_apply_status.11"),

	//驳回 未通过  释放失败
	REJECTED("12", "elec-core-certification:enums.cert_apply_status.12");


	/**
	 * Codes are strings, so stored values must be compared with equals against getCode(), not
	 * against the constant names.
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


	CertApplyStatusEnum(String code, String resourceKey) {
		this.code = code;
		this.resourceKey = resourceKey;

	}

}
