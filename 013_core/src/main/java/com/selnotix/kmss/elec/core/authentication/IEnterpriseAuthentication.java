/*
 * Enterprise authentication record contract covering organisation identity, legal representative,
 * authorizer, bank account and remark, each exposed as a string getter with a matching setter. It
 * also keeps separate status fields for the payment and authorizer checks, and its own
 * authentication type and bank number for each role. It extends both the general authentication
 * record and ElecAuthenticateInfo.
 */
package com.selnotix.kmss.elec.core.authentication;

public interface IEnterpriseAuthentication
		extends IAuthentication, ElecAuthenticateInfo {
	String getFdOrgType();

	/**
	 * The general authentication record also declares this getter; identical signatures merge, so
	 * one implementation satisfies both.
	 */
	String getFdPrincipalName();

	String getFdOrgIdentificationType();

	String getFdOrgIdentificationNo();

	String getFdCreditCode();

	String getFdLegalPerson();

	String getFdIdentificationType();

	String getFdIdentificationNo();

	String getFdPhone();

	String getFdAuthorizer();

	String getFdAuthorizerIdentificationType();

	String getFdAuthorizerIdentificationNo();

	String getFdAuthorizerPhone();

	String getFdTelephone();

	String getFdBankAccountName();

	String getFdBank();

	String getFdBankBranchName();

	String getFdBankProvince();

	String getFdBankCity();

	String getFdBankId();

	String getFdBankCardNo();

	String getFdRemark();

	/**
	 * Redeclares the setter inherited from the authentication record with the same signature, so
	 * implementations provide a single method.
	 */
	void setFdAuthType(String fdAuthType);

	void setFdOrgType(String fdOrgType);

	/**
	 * Unlike the base record, which only reads the principal name, this subtype lets it be
	 * written.
	 */
	void setFdPrincipalName(String fdPrincipalName);

	void setFdOrgIdentificationType(String fdOrgIdentificationType);

	void setFdOrgIdentificationNo(String fdOrgIdentificationNo);

	void setFdCreditCode(String fdCreditCode);

	void setFdLegalPerson(String fdLegalPerson);

	void setFdIdentificationType(String fdIdentificationType);

	void setFdIdentificationNo(String fdIdentificationNo);

	void setFdPhone(String fdPhone);

	void setFdAuthorizer(String fdAuthorizer);

	void setFdAuthorizerIdentificationType(String fdAuthorizerIdentificationType);

	void setFdAuthorizerIdentificationNo(String fdAuthorizerIdentificationNo);

	void setFdAuthorizerPhone(String fdAuthorizerPhone);

	void setFdTelephone(String fdTelephone);

	void setFdBankAccountName(String fdBankAccountName);

	void setFdBank(String fdBank);

	void setFdBankBranchName(String fdBankBranchName);

	void setFdBankProvince(String fdBankProvince);

	void setFdBankCity(String fdBankCity);

	void setFdBankId(String fdBankId);

	void setFdBankCardNo(String fdBankCardNo);

	void setFdRemark(String fdRemark);

    /**
     * Payment and authorizer statuses are held apart from the main status, so each check can be at
     * its own stage.
     */
    void setPaymentAuthStatus(String paymentAuthStatus);

    String getPaymentAuthStatus();

    void setAuthorizeAuthStatus(String authorizeAuthStatus);

    String getAuthorizeAuthStatus();

	/**
	 * The legal-person and authorizer roles each carry their own authentication type and bank
	 * number, matching the legalPersonAuthType and authorizerAuthType parameter names.
	 */
	String getFdLegalPersonAuthType();

	void setFdLegalPersonAuthType(String fdLegalPersonAuthType);

	String getFdAuthorizerAuthType();

	void setFdAuthorizerAuthType(String fdAuthorizerAuthType);

	String getFdAuthorizerBankNo();

	void setFdAuthorizerBankNo(String fdAuthorizerBankNo);

	String getFdLegalPersonBankNo();

	void setFdLegalPersonBankNo(String fdLegalPersonBankNo);

}
