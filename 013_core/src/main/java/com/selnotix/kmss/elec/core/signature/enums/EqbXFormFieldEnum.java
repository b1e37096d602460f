/*
 * Lists the form field keys for signing details, such as signer name, company, mobile and the
 * files before and after sealing. Each constant holds one fixed lowercase key string.
 */
package com.selnotix.kmss.elec.core.signature.enums;

public enum EqbXFormFieldEnum {
	/**
	 * 签章明细
	 */
	FD_EQB_SIGN_DETAIL("fd_eqb_sign_detail"),
	/**
	 * 签署人类型
	 */
	FD_EQB_SIGNER_TYPE("fd_eqb_signer_type"),
	/**
	 * 签署人姓名
	 */
	FD_EQB_SIGN_USER("fd_eqb_sign_user"),
	/**
	 * 签署人证件号
	 */
	FD_EQB_SIGN_USER_CAED("fd_eqb_sign_user_card"),
	/**
	 * 签署公司名称
	 */
	FD_EQB_SIGN_ORG("fd_eqb_sign_org"),
	/**
	 * 签署公司证件号
	 */
	FD_EQB_SIGN_ORG_CARD("fd_eqb_sign_org_card"),
	/**
	 * 签署要点
	 */
	FD_EQB_SIGN_STAND("fd_eqb_sign_stand"),
	/**
	 * 签署人手机
	 */
	FD_EQB_CONTRACT_MOBILE("fd_eqb_contract_mobile"),
	/**
	 * 签署说明
	 */
	FD_EQB_SIGN_DESC("fd_eqb_sign_desc"),
	/**
	 *签章前附件
	 */
	FD_EQB_SIGN_BEFORE_FILES("fd_eqb_sign_before_files"),
	/**
	 *签章后附件
	 */
	FD_EQB_SIGN_AFTER_FILES("fd_eqb_sign_after_files");
	
	
	private String id;
	
	private EqbXFormFieldEnum(String id) {
		this.id = id;
	}
	
	/**
	 * Returns the key given to the constructor, for example "fd_eqb_sign_org" for FD_EQB_SIGN_ORG.
	 */
	public String getFieldId() {
		return id;
	}
}
