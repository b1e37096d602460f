/*
 * Holds one cost center as a tree node. Each node has a parent link, a hierarchy id, a name, a
 * code, an owning company, a cost center type, a group flag, and four lists of organization
 * elements: linked organizations, managers, and first- and second-level chargers. It also has an
 * availability flag and audit fields. The parent can be reached as hbmParent, fdParent or
 * docParent; all three read and write one field, and only setFdParent compares and calls the cycle
 * check. No form class is attached.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 成本中心
 */
public class FsscBaseCostCenter extends BaseModel implements IBaseTreeModel {

	private static final long serialVersionUID = 1L;

	// 上级
	private FsscBaseCostCenter hbmParent;

	// 层级ID
	private String fdHierarchyId;

	private String fdName;

	private String fdCode;

	private FsscBaseCompany fdCompany;

	// 成本中心类型
	private FsscBaseCostType fdType;

	// 是否成本中心组
	private Boolean fdIsGroup;

	// 对应组织
	private List<SysOrgElement> fdEkpOrg = new ArrayList<SysOrgElement>();

	// 负责人
	private List<SysOrgElement> fdManager = new ArrayList<SysOrgElement>();

	// 一级负责人
	private List<SysOrgElement> fdFirstCharger = new ArrayList<SysOrgElement>();

	// 二级负责人
	private List<SysOrgElement> fdSecondCharger = new ArrayList<SysOrgElement>();

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public FsscBaseCostCenter getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(FsscBaseCostCenter hbmParent) {
		this.hbmParent = hbmParent;
	}

	/**
	 * Returns the same field as getHbmParent and getDocParent.
	 */
	@Override
	public FsscBaseCostCenter getFdParent() {
		return hbmParent;
	}

	/**
	 * 设置上级，不允许形成循环
	 */
	public void setFdParent(FsscBaseCostCenter parent) {
		// If ObjectUtil.equals finds the parent unchanged, nothing runs. Otherwise
		// ModelUtil.checkTreeCycle is called first, and a throw from it leaves hbmParent as it
		// was.
		if (!ObjectUtil.equals(hbmParent, parent)) {
			ModelUtil.checkTreeCycle(this, parent, "fdParent");
			hbmParent = parent;
		}
	}

	// 上级（查询语句中的别名，与hbmParent同一列）
	public FsscBaseCostCenter getDocParent() {
		return hbmParent;
	}

	/**
	 * Writes hbmParent with no cycle check, the same as setHbmParent does.
	 */
	public void setDocParent(FsscBaseCostCenter docParent) {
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

	public FsscBaseCostType getFdType() {
		return fdType;
	}

	public void setFdType(FsscBaseCostType fdType) {
		this.fdType = fdType;
	}

	/**
	 * This is a boxed Boolean that may be null, and unboxing a null value throws
	 * NullPointerException.
	 */
	public Boolean getFdIsGroup() {
		return fdIsGroup;
	}

	public void setFdIsGroup(Boolean fdIsGroup) {
		this.fdIsGroup = fdIsGroup;
	}

	/**
	 * Each of the four organization lists starts as an empty ArrayList. Each getter returns the
	 * stored list itself, so changes made through it alter this cost center, and a setter may
	 * replace the list, including with null.
	 */
	public List<SysOrgElement> getFdEkpOrg() {
		return fdEkpOrg;
	}

	public void setFdEkpOrg(List<SysOrgElement> fdEkpOrg) {
		this.fdEkpOrg = fdEkpOrg;
	}

	public List<SysOrgElement> getFdManager() {
		return fdManager;
	}

	public void setFdManager(List<SysOrgElement> fdManager) {
		this.fdManager = fdManager;
	}

	public List<SysOrgElement> getFdFirstCharger() {
		return fdFirstCharger;
	}

	public void setFdFirstCharger(List<SysOrgElement> fdFirstCharger) {
		this.fdFirstCharger = fdFirstCharger;
	}

	public List<SysOrgElement> getFdSecondCharger() {
		return fdSecondCharger;
	}

	public void setFdSecondCharger(List<SysOrgElement> fdSecondCharger) {
		this.fdSecondCharger = fdSecondCharger;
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
