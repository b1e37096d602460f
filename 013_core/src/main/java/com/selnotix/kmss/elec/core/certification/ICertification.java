/*
 * Defines the certificate record passed between the management service and the provider services:
 * ICertificationService takes it as the form for applying for, making, renewing, freezing,
 * revoking and verifying certificates, and CertificationImpl is its bean form. Accessors come in
 * get/set pairs, except the user record, which has only a getter.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.elec.core.ExtendAttachmentForm;
import com.selnotix.kmss.elec.core.ICommonVO;

import java.util.Date;

public interface ICertification extends ICommonVO{

    /**
     * 证书类型
     * @return 证书类型
     */
	String getFdCertType();

	void setFdCertType(String fdCertType);

    /**
     * 媒介类型
     * @return 证书媒介
     */
	String getFdCarrier();

	void setFdCarrier(String fdCarrier);

    /**
     * 第三方机构id
     * @return 第三方机构id
     */
	String getFdAuthority();

	void setFdAuthority(String fdAuthority);


	String getFdModelName();

	void setFdModelName(String fdModelName);

	String getFdModelId();

	void setFdModelId(String fdModelId);

	/**
     * 证书dn
     * @return 证书dn
     */
	String getFdCertDn();

	void setFdCertDn(String fdCertDn);

    /**
     * 序列号
     * @return 序列号
     */
	String getFdSerialNumber();

	void setFdSerialNumber(String fdSerialNumber);

    /**
     * 证书状态
     * @return 证书状态
     */
	String getFdCertStatus();

	void setFdCertStatus(String fdCertStatus);

    /**
     * Start and end times are separate Date values with no rule tying them together here;
     * CertificationImpl also accepts the end time as text through setFdEndTimes.
     */
    Date getFdStartTime();

    void setFdStartTime(Date fdStartTime);

    Date getFdEndTime();

    void setFdEndTime(Date fdEndTime);

    /**
     * 公私钥算法
     * @return 公私钥算法
     */
	String getFdKeyAlg();

	void setFdKeyAlg(String fdKeyAlg);

    /**
     * 公私钥长度
     * @return 公私钥长度
     */
	Integer getFdKeyLength();

	/**
	 * Takes a boxed Integer, so null is allowed, unlike the int validity and term setters.
	 */
	void setFdKeyLength(Integer fdKeyLength);

    /**
     * 客户类别
     * @return 客户类别
     */
	String getFdCustomerType();

    /**
     * 有效期
     * @return 有效期
     */
	int getFdValidity();

    /**
     * The unit for getFdValidity, as an int; CertificationImpl notes month 0, year 1 and day 2,
     * which match CertValidityUnit.value(), and that enum also has week 3.
     */
    int getFdTerm();

    /**
     * 证书密码
     * @return 证书密码
     */
	String getFdCertPassword();

    /**
     * 私钥
     * @return 私钥
     */
	byte[] getFdPrivateKeyStoreBase64();

    /**
     * 公钥
     * @return 公钥
     */
	byte[] getFdPublicKeyStoreBase64();

    /**
     * 授权码
     * @return 授权码
     */
	String getFdAuthCode();

    /**
     * 证书用户信息
     * @return 证书用户信息
     */
	IUserCertification getUserCertification();

    void setFdCustomerType(String fdCustomerType);

    void setFdValidity(int fdValidity);

    void setFdTerm(int fdTerm);

    void setFdCertPassword(String fdCertPassword);

    void setFdPrivateKeyStoreBase64(byte[] fdPrivateKeyStoreBase64);

    void setFdPublicKeyStoreBase64(byte[] fdPublicKeyStoreBase64);

    void setFdAuthCode(String fdAuthCode);

    /**
     * The application status is kept as its own string, apart from getFdCertStatus.
     */
    String getFdCertApplyStatus();

    void setFdCertApplyStatus(String fdCertApplyStatus);

	/**
	 * The confirmation form and its template travel with the record;
	 * ICertificationManagementService.updateApplyFile takes the whole record to update them.
	 */
	ExtendAttachmentForm getApplyFile();

	void setApplyFile(ExtendAttachmentForm applyFile);
	
	ExtendAttachmentForm getApplyFileTemplate();

	void setApplyFileTemplate(ExtendAttachmentForm applyFileTemplate);
}
