/*
 * Persistent record adding only a creator and a creation time to BaseModel's fields; getFormClass
 * returns null, so it declares no form class.
 */
package com.selnotix.kmss.fssc.budgeting.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * FsscBudgetingOrg
 */
public class FsscBudgetingOrg extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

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

	@Override
	public Class getFormClass() {
		return null;
	}
}
