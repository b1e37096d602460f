/*
 * Holds one company budget item as a node in a tree: each item points to its parent through
 * hbmParent and carries a hierarchy id, a name, a code, an owning company, a status, and creator
 * and last-editor audit fields. The parent can be read and written under three property names:
 * hbmParent, fdParent and docParent. All three share one field, and only setFdParent compares the
 * old and new parent and calls the cycle check before changing it. No form class is attached.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;
import java.util.Date;

/**
 * 公司预算科目
 */
public class FsscBaseBudgetItemCom extends BaseModel implements IBaseTreeModel {

	private static final long serialVersionUID = 1L;

	// 上级
	private FsscBaseBudgetItemCom hbmParent;

	// 层级ID
	private String fdHierarchyId;

	private String fdName;

	private String fdCode;

	private FsscBaseCompany fdCompany;

	// 状态：1启用，3停用
	private String fdStatus;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public FsscBaseBudgetItemCom getHbmParent() {
		return hbmParent;
	}

	/**
	 * Writes the parent directly, with no comparison and no cycle check; setFdParent is the
	 * checked path to the same field.
	 */
	public void setHbmParent(FsscBaseBudgetItemCom hbmParent) {
		this.hbmParent = hbmParent;
	}

	@Override
	public FsscBaseBudgetItemCom getFdParent() {
		return hbmParent;
	}

	/**
	 * 设置上级，不允许形成循环
	 */
	public void setFdParent(FsscBaseBudgetItemCom parent) {
		// When ObjectUtil.equals reports the new parent as equal to the current one, nothing
		// happens, so setting the same parent again skips the check. Otherwise
		// ModelUtil.checkTreeCycle is called before the assignment, so if it throws, hbmParent
		// keeps its old value.
		if (!ObjectUtil.equals(hbmParent, parent)) {
			ModelUtil.checkTreeCycle(this, parent, "fdParent");
			hbmParent = parent;
		}
	}

	// 上级（查询语句中的别名，与hbmParent同一列）
	public FsscBaseBudgetItemCom getDocParent() {
		return hbmParent;
	}

	public void setDocParent(FsscBaseBudgetItemCom docParent) {
		this.hbmParent = docParent;
	}

	@Override
	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	@Override
	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
