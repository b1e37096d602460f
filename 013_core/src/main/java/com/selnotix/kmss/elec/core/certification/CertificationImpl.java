/*
 * Holds one certificate's data as a mutable bean: the applicant and kind of certificate, the
 * requested validity, key settings, DN, serial number, status codes, key store bytes and the
 * attached confirmation forms. It implements ICertification, so the ICertificationService and
 * ICertificationManagementService methods in this package can take it as their form argument. Most
 * methods store or return a field unchanged; the only conversion is setFdEndTimes, which parses a
 * text end date. Applicant details live in a separate UserCertificationImpl created with the
 * object, so getUserCertification returns an object until a caller sets null.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.elec.core.DefaultCommon;
import com.selnotix.kmss.elec.core.ExtendAttachmentForm;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

public class CertificationImpl extends DefaultCommon implements ICertification {

	/**
	 * Fixes the version of the serialized form instead of letting Java derive one from the class
	 * shape.
	 */
	private static final long serialVersionUID = 2934982935823794L;

	// 类型（机构证书/自然人证书）
	private String fdCustomerType;
	// 单位证书2/个人证书1
	private String fdCertType;
	/**
	 * 申请证书的有效期年数或月数
	 */
	private int fdValidity;// 证书有效期
	// 申请证书的有效期单位，年=1，月=0，日=2
	private int fdTerm;
	// 证书起始日期(生效时间)
	private Date fdStartTime;
	// 证书失效日期
	private Date fdEndTime;
	// 公私钥算法
	private String fdKeyAlg;
	// 公私钥长度
	private Integer fdKeyLength;
	// 证书密码
	private String fdCertPassword;
	// 证书dn条目，格式如：CN=name,O=org,L=city,ST=province,C=cn,E=user@mail.example
	private String fdCertDn;
	// 证书序列号
	private String fdSerialNumber;
	// 证书状态
	private String fdCertStatus;
	// lsRa私钥，PKCS12证书文件
	private byte[] fdPrivateKeyStoreBase64;
	// client公钥，cer证书文件
	private byte[] fdPublicKeyStoreBase64;
	// 媒介标识(授权码)
	private String fdAuthCode;

	/**
	 * Created eagerly so getUserCertification has an object to fill before any setter runs;
	 * setUserCertification can replace it, null included.
	 */
	private UserCertificationImpl userCertification = new UserCertificationImpl();
	/**
	 * Kept as a plain string and stored as given; nothing here checks it against
	 * CertApplyStatusEnum codes.
	 */
	private String fdCertApplyStatus;
	private String fdThirdNum;

	// 第三方机构 (无)
	private String fdAuthority;
	private String fdModelName;
	private String fdModelId;
	// 载体
	private String fdCarrier;
	

	/**
	 * 信息确认单
	 */
	private ExtendAttachmentForm applyFile;
	
	/**
	 * 信息确认单模板
	 */
	private ExtendAttachmentForm applyFileTemplate;
	

	@Override
	public String getFdCustomerType() {
		return fdCustomerType;
	}

	@Override
	public String getFdCertType() {
		return fdCertType;
	}

	/**
	 * Read together with getFdTerm: by the unit values noted on the fields, validity 2 with term 1
	 * means two years, and term 0 would make it two months. Both are ints and default to 0.
	 */
	@Override
	public int getFdValidity() {
		return fdValidity;
	}

	@Override
	public int getFdTerm() {
		return fdTerm;
	}

	@Override
	public Date getFdStartTime() {
		return fdStartTime;
	}

	@Override
	public Date getFdEndTime() {
		return fdEndTime;
	}

	@Override
	public String getFdKeyAlg() {
		return fdKeyAlg;
	}

	/**
	 * A boxed Integer, so it can be null when no length was given, unlike the int validity and
	 * term fields.
	 */
	@Override
	public Integer getFdKeyLength() {
		return fdKeyLength;
	}

	@Override
	public String getFdCertPassword() {
		return fdCertPassword;
	}

	@Override
	public String getFdCertDn() {
		return fdCertDn;
	}

	@Override
	public String getFdSerialNumber() {
		return fdSerialNumber;
	}

	@Override
	public String getFdCertStatus() {
		return fdCertStatus;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its bytes changes this object's
	 * data; the matching setters likewise keep the caller's array.
	 */
	@Override
	public byte[] getFdPrivateKeyStoreBase64() {
		return fdPrivateKeyStoreBase64;
	}

	@Override
	public byte[] getFdPublicKeyStoreBase64() {
		return fdPublicKeyStoreBase64;
	}

	@Override
	public String getFdAuthCode() {
		return fdAuthCode;
	}

	@Override
	public IUserCertification getUserCertification() {
		return userCertification;
	}

	/**
	 * Takes the concrete UserCertificationImpl rather than the interface type and is not part of
	 * ICertification, so code that holds only the interface cannot replace the user record.
	 */
	public void setUserCertification(UserCertificationImpl userCertification) {
		this.userCertification = userCertification;
	}

	@Override
	public void setFdCustomerType(String fdCustomerType) {
		this.fdCustomerType = fdCustomerType;
	}

	@Override
	public void setFdCertType(String fdCertType) {
		this.fdCertType = fdCertType;
	}

	@Override
	public void setFdValidity(int fdValidity) {
		this.fdValidity = fdValidity;
	}

	@Override
	public void setFdTerm(int fdTerm) {
		this.fdTerm = fdTerm;
	}

	@Override
	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	@Override
	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	/**
	 * An extra setter for a text end date, parsed with the pattern yyyy-MM-dd HH:mm:ss. When
	 * StringUtil.isNotNull rejects the input, fdEndTime keeps its previous value and is not
	 * cleared; setFdEndTime(null) clears it.
	 */
	public void setFdEndTimes(String fdEndTimes) {
		if (StringUtil.isNotNull(fdEndTimes)) {
			this.fdEndTime = DateUtil.convertStringToDate(fdEndTimes, "yyyy-MM-dd HH:mm:ss");
		}
	}

	@Override
	public void setFdKeyAlg(String fdKeyAlg) {
		this.fdKeyAlg = fdKeyAlg;
	}

	@Override
	public void setFdKeyLength(Integer fdKeyLength) {
		this.fdKeyLength = fdKeyLength;
	}

	@Override
	public void setFdCertPassword(String fdCertPassword) {
		this.fdCertPassword = fdCertPassword;
	}

	@Override
	public void setFdCertDn(String fdCertDn) {
		this.fdCertDn = fdCertDn;
	}

	@Override
	public void setFdSerialNumber(String fdSerialNumber) {
		this.fdSerialNumber = fdSerialNumber;
	}

	@Override
	public void setFdCertStatus(String fdCertStatus) {
		this.fdCertStatus = fdCertStatus;
	}

	@Override
	public void setFdPrivateKeyStoreBase64(byte[] fdPrivateKeyStoreBase64) {
		this.fdPrivateKeyStoreBase64 = fdPrivateKeyStoreBase64;
	}

	@Override
	public void setFdPublicKeyStoreBase64(byte[] fdPublicKeyStoreBase64) {
		this.fdPublicKeyStoreBase64 = fdPublicKeyStoreBase64;
	}

	@Override
	public void setFdAuthCode(String fdAuthCode) {
		this.fdAuthCode = fdAuthCode;
	}

	@Override
	public String getFdCertApplyStatus() {
		return fdCertApplyStatus;
	}

	@Override
	public void setFdCertApplyStatus(String fdCertApplyStatus) {
		this.fdCertApplyStatus = fdCertApplyStatus;
	}

	@Override
	public String getFdThirdNum() {
		return fdThirdNum;
	}

	@Override
	public void setFdThirdNum(String fdThirdNum) {
		this.fdThirdNum = fdThirdNum;
	}

	@Override
	public String getFdAuthority() {
		return fdAuthority;
	}

	@Override
	public void setFdAuthority(String fdAuthority) {
		this.fdAuthority = fdAuthority;
	}

	@Override
	public String getFdModelName() {
		return fdModelName;
	}

	@Override
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	@Override
	public String getFdModelId() {
		return fdModelId;
	}

	@Override
	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}


	@Override
	public String getFdCarrier() {
		return fdCarrier;
	}

	@Override
	public void setFdCarrier(String fdCarrier) {
		this.fdCarrier = fdCarrier;
	}

	/**
	 * The confirmation form and its template are separate ExtendAttachmentForm references; setting
	 * one never changes the other.
	 */
	@Override
	public ExtendAttachmentForm getApplyFile() {
		return applyFile;
	}

	@Override
	public void setApplyFile(ExtendAttachmentForm applyFile) {
		this.applyFile = applyFile;
	}
	
	@Override
	public ExtendAttachmentForm getApplyFileTemplate() {
		return applyFileTemplate;
	}

	@Override
	public void setApplyFileTemplate(ExtendAttachmentForm applyFileTemplate) {
		this.applyFileTemplate = applyFileTemplate;
	}
}
