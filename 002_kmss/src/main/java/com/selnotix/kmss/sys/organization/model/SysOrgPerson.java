/*
 * A person of the org tree, adding login, contact and account-state fields to SysOrgElement. The
 * constructor fixes the org type to person, and isAnonymous is decided from the login name alone.
 * In this document the core service finds persons by login name or mobile number, creates the
 * built-in persons with login turned off, and reads the language, e-mail and mobile fields when
 * gathering message targets.
 */
package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.constant.SysOrgConstant;

import java.util.Date;

/**
 * A person (fdOrgType 8). The login columns live in sys_org_person, joined on fd_id.
 */
public class SysOrgPerson extends SysOrgElement {

	/** Login name of the built-in anonymous person. */
	public static final String ANONYMOUS_LOGIN_NAME = "anonymous";

	/**
	 * findByLoginName lower-cases both this column and the trimmed input, so lookups ignore case;
	 * isAnonymous compares it exactly.
	 */
	private String fdLoginName;

	/**
	 * Holds the password as the encoder writes it; KmssPasswordEncoder.matches compares it with
	 * the encoding of a typed password, so a raw value stored here never matches.
	 */
	private String fdPassword;

	private String fdInitPassword;

	/**
	 * A second login key: findByLoginNameOrMobileNo compares it exactly with the trimmed input,
	 * among available persons, when no login name matches. getPersonCommunicationInfo also
	 * collects it as a mobile target.
	 */
	private String fdMobileNo;

	private String fdEmail;

	private String fdNickName;

	private String fdSex;

	private String fdWorkPhone;

	private String fdRtxNo;

	/**
	 * getPersonCommunicationInfo groups the person's e-mail and mobile under this language, or
	 * under the configured official language when it is empty.
	 */
	private String fdDefaultLang;

	private String fdUserType;

	/**
	 * True by default for new persons; the built-in anonymous and everyone persons are created
	 * with false.
	 */
	private Boolean fdCanLogin = Boolean.TRUE;

	private Boolean fdIsActivated = Boolean.TRUE;

	private Date fdLastChangePwd;

	private Date fdLockTime;

	private SysOrganizationStaffingLevel fdStaffingLevel;

	/**
	 * Sets the type at construction, so a new person already counts as a person before it is
	 * saved; expand in the core service chooses its branch by this type.
	 */
	public SysOrgPerson() {
		super();
		setFdOrgType(SysOrgConstant.ORG_TYPE_PERSON);
	}

	/**
	 * True only for the exact lower-case name; equals is called on the constant, so a null login
	 * name gives false.
	 */
	public boolean isAnonymous() {
		return ANONYMOUS_LOGIN_NAME.equals(fdLoginName);
	}

	public String getFdLoginName() {
		return fdLoginName;
	}

	public void setFdLoginName(String fdLoginName) {
		this.fdLoginName = fdLoginName;
	}

	public String getFdPassword() {
		return fdPassword;
	}

	public void setFdPassword(String fdPassword) {
		this.fdPassword = fdPassword;
	}

	public String getFdInitPassword() {
		return fdInitPassword;
	}

	public void setFdInitPassword(String fdInitPassword) {
		this.fdInitPassword = fdInitPassword;
	}

	public String getFdMobileNo() {
		return fdMobileNo;
	}

	public void setFdMobileNo(String fdMobileNo) {
		this.fdMobileNo = fdMobileNo;
	}

	public String getFdEmail() {
		return fdEmail;
	}

	public void setFdEmail(String fdEmail) {
		this.fdEmail = fdEmail;
	}

	public String getFdNickName() {
		return fdNickName;
	}

	public void setFdNickName(String fdNickName) {
		this.fdNickName = fdNickName;
	}

	public String getFdSex() {
		return fdSex;
	}

	public void setFdSex(String fdSex) {
		this.fdSex = fdSex;
	}

	public String getFdWorkPhone() {
		return fdWorkPhone;
	}

	public void setFdWorkPhone(String fdWorkPhone) {
		this.fdWorkPhone = fdWorkPhone;
	}

	public String getFdRtxNo() {
		return fdRtxNo;
	}

	public void setFdRtxNo(String fdRtxNo) {
		this.fdRtxNo = fdRtxNo;
	}

	public String getFdDefaultLang() {
		return fdDefaultLang;
	}

	public void setFdDefaultLang(String fdDefaultLang) {
		this.fdDefaultLang = fdDefaultLang;
	}

	public String getFdUserType() {
		return fdUserType;
	}

	public void setFdUserType(String fdUserType) {
		this.fdUserType = fdUserType;
	}

	public Boolean getFdCanLogin() {
		return fdCanLogin;
	}

	public void setFdCanLogin(Boolean fdCanLogin) {
		this.fdCanLogin = fdCanLogin;
	}

	public Boolean getFdIsActivated() {
		return fdIsActivated;
	}

	public void setFdIsActivated(Boolean fdIsActivated) {
		this.fdIsActivated = fdIsActivated;
	}

	public Date getFdLastChangePwd() {
		return fdLastChangePwd;
	}

	public void setFdLastChangePwd(Date fdLastChangePwd) {
		this.fdLastChangePwd = fdLastChangePwd;
	}

	public Date getFdLockTime() {
		return fdLockTime;
	}

	public void setFdLockTime(Date fdLockTime) {
		this.fdLockTime = fdLockTime;
	}

	public SysOrganizationStaffingLevel getFdStaffingLevel() {
		return fdStaffingLevel;
	}

	public void setFdStaffingLevel(SysOrganizationStaffingLevel fdStaffingLevel) {
		this.fdStaffingLevel = fdStaffingLevel;
	}
}
