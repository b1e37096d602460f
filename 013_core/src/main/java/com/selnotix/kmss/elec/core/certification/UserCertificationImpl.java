/*
 * Holds the data for one user's certification application: owner, organisation, identification
 * type and number, contract number, application type, contract template, the handling agent and
 * that agent's ID, plus a free-form string map. Each getter returns its field as stored and each
 * setter replaces it with no checks, so any field may be null. Only the additional-info map starts
 * with a value, an empty HashMap.
 */
package com.selnotix.kmss.elec.core.certification;

import java.util.HashMap;
import java.util.Map;

public class UserCertificationImpl implements IUserCertification{
	private static final long serialVersionUID = -1231231231343545L;
	// 用户的key
	private String fdUserId;
	// 证书拥有者
	private String fdOwner;
	// 证书所属机构
	private String fdOrg;
	// 证书号码类型
	private String fdIdentificationType;
	// 证书号码
	private String fdIdentificationNum;
	// 合同编号
	private String fdContractNo;
	// 申请类型
	private String fdPetition;
	// 合同模板
	private String fdTemplateType;
	// 经办人
	private String fdAuthorizer;
	// 经办人证件类型
	private String fdAuthorizerIdType;
	// 经办人证件号码
	private String fdAuthorizerIdNum;
	// 个性化数据
    private Map<String, String> fdAdditionalInfo = new HashMap<String, String>();
	@Override
	public String getFdUserId() {
		return this.fdUserId;
	}

	@Override
	public String getFdOwner() {
		return this.fdOwner;
	}

	@Override
	public String getFdOrg() {
		return this.fdOrg;
	}

	@Override
	public String getFdIdentificationType() {
		return this.fdIdentificationType;
	}

	@Override
	public String getFdIdentificationNum() {
		return this.fdIdentificationNum;
	}

	@Override
	public String getFdContractNo() {
		return this.fdContractNo;
	}

	@Override
	public String getFdPetition() {
		return this.fdPetition;
	}

	@Override
	public String getFdTemplateType() {
		return this.fdTemplateType;
	}
	
	@Override
	public String getFdAuthorizer() {
		return this.fdAuthorizer;
	}

	@Override
	public String getFdAuthorizerIdType() {
		return this.fdAuthorizerIdType;
	}

	@Override
	public String getFdAuthorizerIdNum() {
		return this.fdAuthorizerIdNum;
	}

	/**
	 * Returns the stored map itself, not a copy, so entries put through the result change this
	 * object; it is null only if setFdAdditionalInfo was given null.
	 */
	@Override
	public Map<String, String> getFdAdditionalInfo() {
		return this.fdAdditionalInfo;
	}

	@Override
	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	@Override
	public void setFdOwner(String fdOwner) {
		this.fdOwner = fdOwner;
	}

	@Override
	public void setFdOrg(String fdOrg) {
		this.fdOrg = fdOrg;
	}

	@Override
	public void setFdIdentificationType(String fdIdentificationType) {
		this.fdIdentificationType = fdIdentificationType;
	}

	@Override
	public void setFdIdentificationNum(String fdIdentificationNum) {
		this.fdIdentificationNum = fdIdentificationNum;
	}

	@Override
	public void setFdContractNo(String fdContractNo) {
		this.fdContractNo = fdContractNo;
	}

	@Override
	public void setFdPetition(String fdPetition) {
		this.fdPetition = fdPetition;
	}

	@Override
	public void setFdTemplateType(String fdTemplateType) {
		this.fdTemplateType = fdTemplateType;
	}
	
	/**
	 * The parameter name differs, but the value lands in fdAuthorizer and is what getFdAuthorizer
	 * returns.
	 */
	@Override
	public void setFdAuthorizer(String fdAuthorizerName) {
		this.fdAuthorizer = fdAuthorizerName;
	}

	@Override
	public void setFdAuthorizerIdType(String fdAuthorizerIdType) {
		this.fdAuthorizerIdType = fdAuthorizerIdType;
	}

	@Override
	public void setFdAuthorizerIdNum(String fdAuthorizerIdNum) {
		this.fdAuthorizerIdNum = fdAuthorizerIdNum;
	}

	@Override
	public void setFdAdditionalInfo(Map<String, String> fdAdditionalInfo) {
		// Keeps the caller's map reference as is, so later changes to that map show up here, and
		// passing null replaces the initial empty map with null.
		this.fdAdditionalInfo = fdAdditionalInfo;
	}
	
}
