/*
 * Tree-shaped persistent bean for group-level accounting subjects. The parent lives in the single
 * field hbmParent and is reached through three accessor pairs. The hbmParent and docParent setters
 * write the field directly, while setFdParent, on the IBaseTreeModel side, checks for cycles
 * first. fdCompanyList holds the companies the subject applies to.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会计科目（集团级，按适用公司下发为公司科目）
 */
public class FsscBaseAccounts extends BaseModel implements IBaseTreeModel {

	private static final long serialVersionUID = 1L;

	// 上级
	private FsscBaseAccounts hbmParent;

	// 层级ID
	private String fdHierarchyId;

	private String fdName;

	private String fdCode;

	// 适用公司
	private List<FsscBaseCompany> fdCompanyList = new ArrayList<FsscBaseCompany>();

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	/**
	 * Import skips the hbmParent property, so imported parents arrive through fdParent instead.
	 */
	public FsscBaseAccounts getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(FsscBaseAccounts hbmParent) {
		this.hbmParent = hbmParent;
	}

	@Override
	public FsscBaseAccounts getFdParent() {
		return hbmParent;
	}

	/**
	 * 设置上级，不允许形成循环
	 */
	public void setFdParent(FsscBaseAccounts parent) {
		// Nothing happens when the parent is unchanged, so setting the same parent again skips the
		// cycle check. The field is assigned only after ModelUtil.checkTreeCycle returns, so if
		// the check throws, the old parent stays.
		if (!ObjectUtil.equals(hbmParent, parent)) {
			ModelUtil.checkTreeCycle(this, parent, "fdParent");
			hbmParent = parent;
		}
	}

	// 上级（查询语句中的别名，与hbmParent同一列）
	public FsscBaseAccounts getDocParent() {
		return hbmParent;
	}

	/**
	 * Writes hbmParent without the cycle check that setFdParent runs.
	 */
	public void setDocParent(FsscBaseAccounts docParent) {
		this.hbmParent = docParent;
	}

	@Override
	public String getFdHierarchyId() {
		// fdHierarchyId gets no import column because FsscBaseImportContext leaves it out.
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

	public List<FsscBaseCompany> getFdCompanyList() {
		// Returns the live list, so adding to it changes the model. On export the companies are
		// written as codes joined by semicolons.
		return fdCompanyList;
	}

	public void setFdCompanyList(List<FsscBaseCompany> fdCompanyList) {
		// When imported as a list property, an empty cell sets a new empty list here rather than
		// null.
		this.fdCompanyList = fdCompanyList;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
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
