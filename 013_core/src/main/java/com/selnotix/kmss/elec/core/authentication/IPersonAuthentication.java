/*
 * Person authentication record contract that adds identification type and number, phone, remark
 * and bank card number, and makes the principal name writable.
 */
package com.selnotix.kmss.elec.core.authentication;

public interface IPersonAuthentication
		extends IAuthentication, ElecAuthenticateInfo {

	String getFdIdentificationType();

	String getFdIdentificationNo();

	String getFdPhone();

	String getFdRemark();

	String getFdBankCardNo();

	void setFdIdentificationType(String fdIdentificationType);

	void setFdIdentificationNo(String fdIdentificationNo);

	void setFdPhone(String fdPhone);

	void setFdRemark(String fdRemark);

	void setFdBankCardNo(String fdBankCardNo);

	public void setFdPrincipalName(String fdPrincipalName);

    String getFdPrincipalName();

}
