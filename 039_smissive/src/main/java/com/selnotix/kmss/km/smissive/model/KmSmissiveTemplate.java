/*
 * Holds a template for dispatched documents as a persistent model. Its fdTmp fields mirror fields
 * of KmSmissiveMain (title, urgency, secrecy, main department, issuer, send and copy departments),
 * and docProperties exists on both. fdCodePre, fdCurNo and fdYear hold the numbering state of the
 * template. getFormClass returns null.
 */
package com.selnotix.kmss.km.smissive.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

/**
 * Template of dispatched documents: the defaults copied into a new document and the number
 * pattern (fdCodePre with %年号% and %流水号%) with its running counter and year.
 */
public class KmSmissiveTemplate extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdName;

	protected List docProperties;

	protected String fdTmpTitle;

	protected String fdTmpUrgency;

	protected String fdTmpSecret;

	/**
	 * A SysOrgElement, while fdTmpIssuer below is a SysOrgPerson, matching the types of fdMainDept
	 * and fdIssuer on KmSmissiveMain.
	 */
	protected SysOrgElement fdTmpMainDept;

	protected SysOrgPerson fdTmpIssuer;

	/**
	 * Raw list, like KmSmissiveMain's fdSendDept, which it mirrors.
	 */
	protected List fdTmpSendDept;

	protected List fdTmpCopyDept;

	protected String fdCodePre;

	/**
	 * An Integer object that can be null; unboxing a null here throws NullPointerException.
	 */
	protected Integer fdCurNo;

	/**
	 * Kept as a String, not as a number, beside the counter fdCurNo.
	 */
	protected String fdYear;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public List getDocProperties() {
		return docProperties;
	}

	public void setDocProperties(List docProperties) {
		this.docProperties = docProperties;
	}

	public String getFdTmpTitle() {
		return fdTmpTitle;
	}

	public void setFdTmpTitle(String fdTmpTitle) {
		this.fdTmpTitle = fdTmpTitle;
	}

	public String getFdTmpUrgency() {
		return fdTmpUrgency;
	}

	public void setFdTmpUrgency(String fdTmpUrgency) {
		this.fdTmpUrgency = fdTmpUrgency;
	}

	public String getFdTmpSecret() {
		return fdTmpSecret;
	}

	public void setFdTmpSecret(String fdTmpSecret) {
		this.fdTmpSecret = fdTmpSecret;
	}

	public SysOrgElement getFdTmpMainDept() {
		return fdTmpMainDept;
	}

	public void setFdTmpMainDept(SysOrgElement fdTmpMainDept) {
		this.fdTmpMainDept = fdTmpMainDept;
	}

	public SysOrgPerson getFdTmpIssuer() {
		return fdTmpIssuer;
	}

	public void setFdTmpIssuer(SysOrgPerson fdTmpIssuer) {
		this.fdTmpIssuer = fdTmpIssuer;
	}

	public List getFdTmpSendDept() {
		return fdTmpSendDept;
	}

	public void setFdTmpSendDept(List fdTmpSendDept) {
		this.fdTmpSendDept = fdTmpSendDept;
	}

	public List getFdTmpCopyDept() {
		return fdTmpCopyDept;
	}

	public void setFdTmpCopyDept(List fdTmpCopyDept) {
		this.fdTmpCopyDept = fdTmpCopyDept;
	}

	public String getFdCodePre() {
		return fdCodePre;
	}

	public void setFdCodePre(String fdCodePre) {
		this.fdCodePre = fdCodePre;
	}

	public Integer getFdCurNo() {
		return fdCurNo;
	}

	public void setFdCurNo(Integer fdCurNo) {
		this.fdCurNo = fdCurNo;
	}

	public String getFdYear() {
		return fdYear;
	}

	public void setFdYear(String fdYear) {
		this.fdYear = fdYear;
	}

	/** No form of this part edits a template. */
	@Override
	public Class getFormClass() {
		return null;
	}
}
