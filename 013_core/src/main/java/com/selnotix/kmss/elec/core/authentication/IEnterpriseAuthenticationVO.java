package com.selnotix.kmss.elec.core.authentication;

/**
 * 企业认证业务参数
 *
 */
public interface IEnterpriseAuthenticationVO extends IAuthenticationVO {

	/**
	 * 企业类型：非企业：00 有限企业：10 个体工商户：20
	 *
	 * @return 企业类型
	 */
	public String getFdAuthType();

	/**
	 * 组织类型编号
	 *
	 * @return 组织类型 开户许可证是否组织类型编号
	 */
	public String getFdOrgType();

	/**
	 * 组织名称
	 *
	 * @return 组织名称
	 */
	public String getFdPrincipalName();

	/**
	 * 组织证件类型编号
	 *
	 * @return org.id.type.xx 组织证件类型编号
	 */
	public String getFdOrgIdentificationType();

	/**
	 * 组织证件号码
	 *
	 * @return 组织证件号码
	 */
	public String getFdOrgIdentificationNo();

	/**
	 * 统一社会信用代码
	 *
	 * @return 统一社会信用代码
	 */
	public String getFdCreditCode();

	/**
	 * 法定代表人姓名
	 *
	 * @return 法定代表人姓名
	 */
	public String getFdLegalPerson();

	/**
	 * 法定代表人证件类型编号
	 *
	 * @return person.id.type.xx 法定代表人证件类型编号
	 */
	public String getFdIdentificationType();

	/**
	 * 法定代表人证件号码
	 *
	 * @return 法定代表人证件号码
	 */
	public String getFdIdentificationNo();

	/**
	 * 法定代表人手机号码
	 *
	 * @return 法定代表人手机号码
	 */
	public String getFdPhone();

	/**
	 * 委托人姓名
	 *
	 * @return 委托人姓名
	 */
	public String getFdAuthorizer();

	/**
	 * 委托人证件类型编号
	 *
	 * @return person.id.type.xx 委托人证件类型编号
	 */
	public String getFdAuthorizerIdentificationType();

	/**
	 * 委托人证件号码
	 *
	 * @return 委托人证件号码
	 */
	public String getFdAuthorizerIdentificationNo();

	/**
	 * 委托人手机号码
	 *
	 * @return 委托人手机号码
	 */
	public String getFdAuthorizerPhone();

	/**
	 * 企业座机号码
	 *
	 * @return 企业座机号码
	 */
	public String getFdTelephone();

	/**
	 * 开户账号名称
	 *
	 * @return 开户账号名称
	 */
	public String getFdBankAccountName();

	/**
	 * 开户银行名称
	 *
	 * @return 开户银行名称
	 */
	public String getFdBank();

	/**
	 * 开户银行支行名称
	 *
	 * @return 开户银行支行名称
	 */
	public String getFdBankBranchName();

	/**
	 * 开户银行所在省份
	 *
	 * @return 开户银行所在省份
	 */
	public String getFdBankProvince();

	/**
	 * 开户银行所在城市
	 *
	 * @return 开户银行所在城市
	 */
	public String getFdBankCity();

	/**
	 * 开户银行支号
	 *
	 * @return 开户银行支号
	 */
	public String getFdBankId();

	/**
	 * 银行卡号
	 *
	 * @return 银行卡号
	 */
	public String getFdBankCardNo();

	/**
	 * 备注
	 *
	 * @return 备注
	 */
	public String getFdRemark();

	/**
	 * 1:企业 2:个人委托人 3:企业委托人
	 *
	 * @return
	 */
	public int getElementType();

	/**
	 * 是否需要认证银行账户信息
	 *
	 * @return 是否
	 */
	public String getEnableBankAuth();

	/**
	 * 企业类型：非企业：00 有限企业：10 个体工商户：20
	 *
	 * @param fdAuthType 企业类型
	 */
	public void setFdAuthType(String fdAuthType);

	/**
	 * 组织类型编号
	 *
	 * @param fdOrgType 组织类型 开户许可证是否组织类型编号
	 */
	public void setFdOrgType(String fdOrgType);

	/**
	 * 组织名称
	 *
	 * @param fdPrincipalName 组织名称
	 */
	public void setFdPrincipalName(String fdPrincipalName);

	/**
	 * 组织证件类型编号
	 *
	 * @param fdOrgIdentificationType 组织证件类型编号
	 */
	public void setFdOrgIdentificationType(String fdOrgIdentificationType);

	/**
	 * 组织证件号码
	 *
	 * @param fdOrgIdentificationNo 组织证件号码
	 */
	public void setFdOrgIdentificationNo(String fdOrgIdentificationNo);

	/**
	 * 统一社会信用代码
	 *
	 * @param fdCreditCode 统一社会信用代码
	 */
	public void setFdCreditCode(String fdCreditCode);

	/**
	 * 法定代表人姓名
	 *
	 * @param fdLegalPerson 法定代表人姓名
	 */
	public void setFdLegalPerson(String fdLegalPerson);

	/**
	 * 法定代表人证件类型编号
	 *
	 * @param fdIdentificationType 法定代表人证件类型编号
	 */
	public void setFdIdentificationType(String fdIdentificationType);

	/**
	 * 法定代表人证件号码
	 *
	 * @param fdIdentificationNo 法定代表人证件号码
	 */
	public void setFdIdentificationNo(String fdIdentificationNo);

	/**
	 * 法定代表人手机号码
	 *
	 * @param fdPhone 法定代表人手机号码
	 */
	public void setFdPhone(String fdPhone);

	/**
	 * 委托人姓名
	 *
	 * @param fdAuthorizer 委托人姓名
	 */
	public void setFdAuthorizer(String fdAuthorizer);

	/**
	 * 委托人证件类型编号
	 *
	 * @param fdAuthorizerIdentificationType 委托人证件类型编号
	 */
	public void setFdAuthorizerIdentificationType(String fdAuthorizerIdentificationType);

	/**
	 * 委托人证件号码
	 *
	 * @param fdAuthorizerIdentificationNo 委托人证件号码
	 */
	public void setFdAuthorizerIdentificationNo(String fdAuthorizerIdentificationNo);

	/**
	 * 委托人手机号码
	 *
	 * @param fdAuthorizerPhone 委托人手机号码
	 */
	public void setFdAuthorizerPhone(String fdAuthorizerPhone);

	/**
	 * 企业座机号码
	 *
	 * @param fdTelephone 企业座机号码
	 */
	public void setFdTelephone(String fdTelephone);

	/**
	 * 开户账号名称
	 *
	 * @param fdBankAccountName 开户账号名称
	 */
	public void setFdBankAccountName(String fdBankAccountName);

	/**
	 * 开户银行名称
	 *
	 * @param fdBank 开户银行名称
	 */
	public void setFdBank(String fdBank);

	/**
	 * 开户银行支行名称
	 *
	 * @param fdBankBranchName 开户银行支行名称
	 */
	public void setFdBankBranchName(String fdBankBranchName);

	/**
	 * 开户银行所在省份
	 *
	 * @param fdBankProvince 开户银行所在省份
	 */
	public void setFdBankProvince(String fdBankProvince);

	/**
	 * 开户银行所在城市
	 *
	 * @param fdBankCity 开户银行所在城市
	 */
	public void setFdBankCity(String fdBankCity);

	/**
	 * 开户银行支号
	 *
	 * @param fdBankId 开户银行支号
	 */
	public void setFdBankId(String fdBankId);

	/**
	 * 银行卡号
	 *
	 * @param fdBankCardNo 银行卡号
	 */
	public void setFdBankCardNo(String fdBankCardNo);

	/**
	 * 备注
	 *
	 * @param fdRemark 备注
	 */
	public void setFdRemark(String fdRemark);

	/**
	 * 1:企业 2:个人委托人 3:企业委托人
	 *
	 * @param elementType
	 */
	public void setElementType(int elementType);

	/**
	 * 是否需要认证银行账户信息
	 *
	 * @param needBankAuth 是否
	 */
	public void setEnableBankAuth(String needBankAuth);


	/**
	 * 银行认证状态
	 * @param paymentAuthStatus 认证状态
	 */
	public void setPaymentAuthStatus(String paymentAuthStatus);

	/**
	 * 银行认证状态
	 */
	public String getPaymentAuthStatus();
	/**
	 * 授权委托认证状态
	 * @param authorizeAuthStatus 授权委托认证状态
	 */
	public void setAuthorizeAuthStatus(String authorizeAuthStatus);

	/**
	 * 授权委托认证状态
	 */
	public String getAuthorizeAuthStatus();

	/**
	 * 获取委托人认证方式
	 * @return
	 */
	String getFdAuthorizerAuthType();

	/**
	 * 设置委托人认证方式
	 * @param fdAuthorizerAuthType
	 */
	void setFdAuthorizerAuthType(String fdAuthorizerAuthType);

	/**
	 * 获取委托人银行账号
	 * @return
	 */
	String getFdAuthorizerBankNo();

	/**
	 * 设置委托人银行账号
	 * @param fdAuthorizerBankNo
	 */
	void setFdAuthorizerBankNo(String fdAuthorizerBankNo);
	/**
	 * 获取法人认证方式
	 * @return
	 */
	public String getFdLegalPersonAuthType();

	/**
	 * 设置法人认证方式
	 * @param fdLegalPersonAuthType
	 */
	public void setFdLegalPersonAuthType(String fdLegalPersonAuthType);

	/**
	 * 获取法人银行账号
	 * @return
	 */
	String getFdLegalPersonBankNo();

	/**
	 * 设置法人银行账号
	 * @param fdLegalPersonBankNo
	 */
	void setFdLegalPersonBankNo(String fdLegalPersonBankNo);
}
