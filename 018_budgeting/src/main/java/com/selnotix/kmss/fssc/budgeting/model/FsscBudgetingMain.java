/*
 * Persistent budgeting record with creator, creation time, subject, organization name, year and
 * two separate status fields, all plain values with accessors and no references beyond the
 * creator. getFormClass returns null, so it declares no form class and no model-to-form mapping.
 */
package com.selnotix.kmss.fssc.budgeting.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * FsscBudgetingMain
 */
public class FsscBudgetingMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	/**
	 * docStatus and fdStatus are independent text fields; nothing in this class keeps them in
	 * step.
	 */
	private String docStatus;

	private String docSubject;

	private String fdOrgName;

	private String fdStatus;

	/**
	 * Year is kept as text, not as a number or date.
	 */
	private String fdYear;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdOrgName() {
		return fdOrgName;
	}

	public void setFdOrgName(String fdOrgName) {
		this.fdOrgName = fdOrgName;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdYear() {
		return fdYear;
	}

	public void setFdYear(String fdYear) {
		this.fdYear = fdYear;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
