/*
 * Model for a budget adjustment category that holds a name, an adjustment type kept as free text,
 * and who created it and when. It is the type of FsscBudgetAdjustMain's docTemplate and defines no
 * form property mapping of its own.
 */
package com.selnotix.kmss.fssc.budget.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 预算调整类别
 */
public class FsscBudgetAdjustCategory extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/**
	 * Plain string; this class enforces no set of allowed values.
	 */
	private String fdAdjustType;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdAdjustType() {
		return fdAdjustType;
	}

	public void setFdAdjustType(String fdAdjustType) {
		this.fdAdjustType = fdAdjustType;
	}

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
