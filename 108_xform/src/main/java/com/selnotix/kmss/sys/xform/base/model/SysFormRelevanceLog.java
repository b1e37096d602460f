/*
 * Records one reading of a related document from a form. It stores the main document that holds
 * the relation control (ID, model name, subject), the control ID, and the related document that
 * was opened (ID, model name, subject). For the special-user case it also keeps that user and the
 * person who authorised the opening, along with the entry's creator and creation time. All fields
 * are protected, with plain accessors, and getFormClass returns null, so no form class is
 * declared.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 功能实现: 关联文档阅读明细
 */
public class SysFormRelevanceLog extends BaseModel {

	private static final long serialVersionUID = -1621299209998139762L;
	/**
	 * Identifies the main document that holds the relation control; its subject is stored in
	 * mainSubject.
	 */
	protected String sysXformMainId;
	protected String sysXformMainModelName;
	protected String mainSubject;
	protected String sysXformControlId;    //sysXformRelevance表的primary key
	/**
	 * Identifies the related document that was read; its subject is stored in docSubject.
	 */
	protected String sysXformDocId;
	protected String sysXformDocModelName;
	protected String docSubject;
	// 特例人员
	protected SysOrgElement sysXformSpecialUser;
	// 特例人员授权打开者
	protected SysOrgElement sysXformAuthOpener;
	/**
	 * Creator of this log entry; docCreateTime below holds when it was created.
	 */
	protected SysOrgElement docCreator;

	protected Date docCreateTime;
	public String getSysXformMainId() {
		return sysXformMainId;
	}
	public void setSysXformMainId(String sysXformMainId) {
		this.sysXformMainId = sysXformMainId;
	}
	public String getSysXformMainModelName() {
		return sysXformMainModelName;
	}
	public void setSysXformMainModelName(String sysXformMainModelName) {
		this.sysXformMainModelName = sysXformMainModelName;
	}
	public String getSysXformControlId() {
		return sysXformControlId;
	}
	public void setSysXformControlId(String sysXformControlId) {
		this.sysXformControlId = sysXformControlId;
	}
	public String getSysXformDocId() {
		return sysXformDocId;
	}
	public void setSysXformDocId(String sysXformDocId) {
		this.sysXformDocId = sysXformDocId;
	}
	public String getSysXformDocModelName() {
		return sysXformDocModelName;
	}
	public void setSysXformDocModelName(String sysXformDocModelName) {
		this.sysXformDocModelName = sysXformDocModelName;
	}
	public SysOrgElement getSysXformSpecialUser() {
		return sysXformSpecialUser;
	}
	public void setSysXformSpecialUser(SysOrgElement sysXformSpecialUser) {
		this.sysXformSpecialUser = sysXformSpecialUser;
	}
	public SysOrgElement getSysXformAuthOpener() {
		return sysXformAuthOpener;
	}
	public void setSysXformAuthOpener(SysOrgElement sysXformAuthOpener) {
		this.sysXformAuthOpener = sysXformAuthOpener;
	}
	public SysOrgElement getDocCreator() {
		return docCreator;
	}
	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}
	public Date getDocCreateTime() {
		return docCreateTime;
	}
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	public String getMainSubject() {
		return mainSubject;
	}
	public void setMainSubject(String mainSubject) {
		this.mainSubject = mainSubject;
	}
	public String getDocSubject() {
		return docSubject;
	}
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	/**
	 * Declares no form class for this model.
	 */
	public Class getFormClass() {
		return null;
	}

}
