/*
 * Holds the six lifecycle states of a certificate, from pending review through available, expired,
 * deactivated, invited and failed, with string codes "0" to "5" and message keys.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.elec.core.IEnum;

public enum CertStatusEnum implements IEnum {
	// 审核中
	PEDDING("0", "elec-core-certification:enums.cert_status.0"),
	// 合法证书
	AVAILABLE("1", "elec-core-certification:enums.cert_status.1"),
	// 过期证书
	EXPIRED("2", "elec-core-certification:enums.cert_status.2"),
	// 停用(注销)
	DEACTIVE("3", "elec-core-certification:enums.cert_status.3"),
	// 已邀请
	INVITED("4", "elec-core-certification:enums.cert_status.4"),
	// 申请失败
	FAILED("5", "elec-core-certification:enums.cert_status.5");
	/**
	 * None of these codes overlaps CertApplyStatusEnum, whose codes start at "10".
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

	CertStatusEnum(String code, String resourceKey) {
		this.code = code;
		this.resourceKey = resourceKey;

	}

}
