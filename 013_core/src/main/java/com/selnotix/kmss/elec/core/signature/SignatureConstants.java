/*
 * String constants for signing: certificate types, per-signer status codes, contact types, signer
 * kinds, role types, attachment keys, class names for signed-attachment models, and one
 * authorization type.
 */
package com.selnotix.kmss.elec.core.signature;

public interface SignatureConstants {

	public static final String CERTIFICATE_TYPE_USBKEY = "USBKEY";

	public static final String CERTIFICATE_TYPE_PFX_PIN = "PFX_PIN";

	public static final String SIGN_STATUS_NEED_SIGN = "00"; // 待签署

	/**
	 * Signing in progress is 10, not 01. In this set 01 means signed, and SIGN_STATUS_SIGNING is
	 * not in numeric order with the other codes.
	 */
	public static final String SIGN_STATUS_SIGNING = "10"; // 签署中

	public static final String SIGN_STATUS_SIGNED = "01"; // 已签署

	public static final String SIGN_STATUS_RESCINDED = "02"; // 撤回

	public static final String SIGN_STATUS_REJECTED = "03"; // 驳回

	public static final String SIGN_STATUS_OVERDUE = "05"; // 过期

	public static final String CONTACT_TYPE_PHONE = "phone"; // 手机号

	public static final String CONTACT_TYPE_EMAIL = "email"; // 邮箱

	public static final String SIGN_TYPE_SIGNER = "SIGNER";// 签署方 

	public static final String SIGN_TYPE_SEALER = "SEALER";// 签章方 

	public static final String ROLE_TYPE_ENTERPRISE_MEMBER = "ENTERPRISE_MEMBER";// 企业员工 

	public static final String ROLE_TYPE_ENTERPRISE_ROLE = "ENTERPRISE_ROLE";// 企业岗位 

	public static final String ROLE_TYPE_PERSON = "PERSON";// 个人 

	public static final String SIGNED_ATT_KEY = "signed_newest";// 已签署附件key 

	public static final String SIGNED_ATT_KEY_OLD = "signed";// 已签署附件key-旧数据 

	/**
	 * Fully qualified model class names stored as plain strings, to go with the attachment keys
	 * above.
	 */
	public static final String SIGNED_ATT_MODEL = "com.selnotix.kmss.elec.signature.model.ElecSignatureTask";

	public static final String SIGNED_ATT_MODEL_ATT = "com.selnotix.kmss.sys.attachment.model.SysAttMain";

	/**
	 * This is the same string 00 as SIGN_STATUS_NEED_SIGN, so the value alone does not show which
	 * meaning applies; only the field it is compared against does.
	 */
	public static final String AUTH_PERSON = "00";// 个人
}
