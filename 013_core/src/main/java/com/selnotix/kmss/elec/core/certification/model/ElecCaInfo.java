/*
 * Persistent certificate record that carries identity fields (name, type, carrier, authority, DN,
 * serial number, status), the start and end of validity, key algorithm and length, the stored
 * password, range and organisation code. It also holds a map of attachment forms.
 * ElecCaInfoServiceImp.validate loads a record by primary key and checks its password and end
 * time.
 */
package com.selnotix.kmss.elec.core.certification.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.elec.core.certification.ICertificationModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

/**
 * A certificate kept by the module (alias elecCaInfo in the queries of ElecCoreInfoDataAction and
 * ElecCoreCertUtil): the certificate fields, its range and the code of its organisation; the
 * password is stored encrypted (PasswordConfusionUtil, AES).
 */
public class ElecCaInfo extends BaseModel implements ICertificationModel {

	/**
	 * Built with AttachmentDetailsForm.class, and getAttachmentForms returns this same instance,
	 * so every caller works on one shared map.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	@Override
	public Class getFormClass() {
		// Returns null, so no form class is declared for this model.
		return null;
	}

	private String fdName;

	private String fdCertType;

	private String fdCarrier;

	private String fdAuthority;

	private String fdCertDn;

	private String fdSerialNumber;

	private String fdCertStatus;

	private Date fdStartTime;

	/**
	 * validate treats a null end time as never expiring, and any end time before the current
	 * moment as expired.
	 */
	private Date fdEndTime;

	private String fdKeyAlg;

	/**
	 * An Integer rather than an int, so an unset key length stays null.
	 */
	private Integer fdKeyLength;

	/**
	 * validate encrypts the candidate with PasswordConfusionUtil.encrypt(pwd, "AES") and compares
	 * the result with this value. It must therefore be stored in that same encrypted form, or no
	 * password will match.
	 */
	private String fdCertPassword;

	private String fdRange;

	private String fdOrgCode;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCertType() {
		return fdCertType;
	}

	public void setFdCertType(String fdCertType) {
		this.fdCertType = fdCertType;
	}

	public String getFdCarrier() {
		return fdCarrier;
	}

	public void setFdCarrier(String fdCarrier) {
		this.fdCarrier = fdCarrier;
	}

	public String getFdAuthority() {
		return fdAuthority;
	}

	public void setFdAuthority(String fdAuthority) {
		this.fdAuthority = fdAuthority;
	}

	public String getFdCertDn() {
		return fdCertDn;
	}

	public void setFdCertDn(String fdCertDn) {
		this.fdCertDn = fdCertDn;
	}

	public String getFdSerialNumber() {
		return fdSerialNumber;
	}

	public void setFdSerialNumber(String fdSerialNumber) {
		this.fdSerialNumber = fdSerialNumber;
	}

	public String getFdCertStatus() {
		return fdCertStatus;
	}

	public void setFdCertStatus(String fdCertStatus) {
		this.fdCertStatus = fdCertStatus;
	}

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public Date getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	public String getFdKeyAlg() {
		return fdKeyAlg;
	}

	public void setFdKeyAlg(String fdKeyAlg) {
		this.fdKeyAlg = fdKeyAlg;
	}

	public Integer getFdKeyLength() {
		return fdKeyLength;
	}

	public void setFdKeyLength(Integer fdKeyLength) {
		this.fdKeyLength = fdKeyLength;
	}

	public String getFdCertPassword() {
		return fdCertPassword;
	}

	public void setFdCertPassword(String fdCertPassword) {
		this.fdCertPassword = fdCertPassword;
	}

	public String getFdRange() {
		return fdRange;
	}

	public void setFdRange(String fdRange) {
		this.fdRange = fdRange;
	}

	public String getFdOrgCode() {
		return fdOrgCode;
	}

	public void setFdOrgCode(String fdOrgCode) {
		this.fdOrgCode = fdOrgCode;
	}
}
