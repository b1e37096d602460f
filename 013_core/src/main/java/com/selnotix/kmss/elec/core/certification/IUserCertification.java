/*
 * Holds the applicant side of a certificate request: owner, organisation, identity document,
 * contract number, reason, template type, an authorizer with their own identity document, and a
 * free map of extra string values. Each certification exposes one through getUserCertification.
 */
package com.selnotix.kmss.elec.core.certification;

import java.io.Serializable;
import java.util.Map;

/**
 * Extends Serializable so it can be serialized together with the certification that holds it.
 */
public interface IUserCertification extends Serializable{
    /**
     * 授权码获取证书，这个类不需要
     */
	public String getFdUserId();

	public void setFdUserId(String fdUserId);

    /**
     * 证书申请人
     */
	public String getFdOwner();

	public void setFdOwner(String fdOwner);

	public String getFdOrg();

	public void setFdOrg(String fdOrg);

    /**
     * 身份证件类型
     */
	public String getFdIdentificationType();

	public void setFdIdentificationType(String fdIdentificationType);

    /**
     * 身份证件号码
     */
	public String getFdIdentificationNum();

	public void setFdIdentificationNum(String fdIdentificationNum);

    /**
     * 合同编号
     */
	public String getFdContractNo();

	public void setFdContractNo(String fdContractNo);

    /**
     * 申请事由
     */
	public String getFdPetition();

	public void setFdPetition(String fdPetition);

    /**
     * 证书类型
     */
	public String getFdTemplateType();

	public void setFdTemplateType(String fdTemplateType);

    /**
     * 授权人
     */
	public String getFdAuthorizer();

	public void setFdAuthorizer(String fdAuthorizer);

    /**
     * 授权人身份证件类型
     */
	public String getFdAuthorizerIdType();

	public void setFdAuthorizerIdType(String fdAuthorizerIdType);

    /**
     * 授权人身份证件号码
     */
	public String getFdAuthorizerIdNum();

	public void setFdAuthorizerIdNum(String fdAuthorizerIdNum);
	
    /**
     * 源信息
     */
	public Map<String, String> getFdAdditionalInfo();

	/**
	 * The map is taken and returned as given at this level, with string keys and string values.
	 */
	public void setFdAdditionalInfo(Map<String, String> fdAdditionalInfo);
}
