/*
 * Tree-node model for a loan category. Each node holds a parent, a hierarchy id, a name, creator
 * data, a mobile flag and two subject strings. getHbmParent and getFdParent return the same field.
 * setHbmParent assigns without any check, while setFdParent checks for a cycle before it links the
 * new parent.
 */
package com.selnotix.kmss.fssc.loan.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;
import java.util.Date;

/**
 * FsscLoanReCategory
 */
public class FsscLoanReCategory extends BaseModel implements IBaseTreeModel {

	private static final long serialVersionUID = 1L;

	// 上级
	private FsscLoanReCategory hbmParent;

	// 层级ID
	private String fdHierarchyId;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	private Boolean fdIsMobile;

	private String fdName;

	private String fdSubjectRule;

	private String fdSubjectType;

	/**
	 * Reads the same field as getFdParent. Its setter below skips the cycle check that setFdParent
	 * runs.
	 */
	public FsscLoanReCategory getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(FsscLoanReCategory hbmParent) {
		this.hbmParent = hbmParent;
	}

	@Override
	public FsscLoanReCategory getFdParent() {
		return hbmParent;
	}

	/**
	 * 设置上级，不允许形成循环
	 */
	public void setFdParent(FsscLoanReCategory parent) {
		// Setting the current parent again skips both the check and the assignment. Otherwise
		// checkTreeCycle runs before the field changes, so if it throws, the old parent stays.
		if (!ObjectUtil.equals(hbmParent, parent)) {
			ModelUtil.checkTreeCycle(this, parent, "fdParent");
			hbmParent = parent;
		}
	}

	@Override
	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	@Override
	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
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

	public Boolean getFdIsMobile() {
		return fdIsMobile;
	}

	public void setFdIsMobile(Boolean fdIsMobile) {
		this.fdIsMobile = fdIsMobile;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdSubjectRule() {
		return fdSubjectRule;
	}

	public void setFdSubjectRule(String fdSubjectRule) {
		this.fdSubjectRule = fdSubjectRule;
	}

	public String getFdSubjectType() {
		return fdSubjectType;
	}

	public void setFdSubjectType(String fdSubjectType) {
		this.fdSubjectType = fdSubjectType;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
