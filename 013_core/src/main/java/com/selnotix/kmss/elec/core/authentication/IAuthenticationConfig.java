package com.selnotix.kmss.elec.core.authentication;

/**
 * 配置信息
 */
public interface IAuthenticationConfig {
	/**
	 * 个人认证类别
	 * 
	 * @return 允许个人认证的类型
	 */
	String getEnabledPersonalAuthType();

	/**
	 * 企业认证类别
	 * 
	 * @return 允许企业认证的类型
	 */
	String getEnabledEnterpriseAuthType();

	/**
	 * 是否需要开户信息
	 * 
	 * @return 是否需要开户信息
	 */
	boolean isBankAuthEnabled();

	/**
	 * 第三方签章附件保存类 对应附件表的fdModelName
	 * 
	 * @return 附件描述类名
	 */
	String getAttachmentId();

	/**
	 * Whether authorizer authentication is on. The type it uses comes from
	 * getEnterpriseAuthorizerAuthType.
	 */
	boolean isAuthorizerAuthEnabled();

	/**
	 * 获取企业委托人认证类型
	 * @return
	 */
	String getEnterpriseAuthorizerAuthType();

	/**
	 * Legal-person counterpart of the authorizer switch and type above.
	 */
	boolean isLegalPersonAuthEnabled();

	String getEnterpriseLegalPersonAuthType();

}
