/*
 * Person authentication value object that adds identification, phone, remark, bank card number, an
 * integer element type and a writable principal name to the common value object.
 */
package com.selnotix.kmss.elec.core.authentication;

public interface IPersonAuthenticationVO extends IAuthenticationVO {


	String getFdIdentificationType();

	String getFdIdentificationNo();

	String getFdPhone();

	String getFdRemark();

	String getFdBankCardNo();

	int getElementType();

	void setFdIdentificationType(String fdIdentificationType);

	void setFdIdentificationNo(String fdIdentificationNo);

	void setFdPhone(String fdPhone);

	void setFdRemark(String fdRemark);

	void setFdBankCardNo(String fdBankCardNo);

	void setElementType(int elementType);

	public void setFdPrincipalName(String fdPrincipalName);

	public String getFdPrincipalName();

}
