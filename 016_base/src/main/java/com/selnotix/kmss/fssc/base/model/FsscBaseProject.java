/*
 * A project node in a tree: a project may point to a parent project and carries a hierarchy id,
 * name, code, company, type string, availability flag and audit fields. getFdParent reads the
 * stored parent field for the tree interface. setFdParent runs a cycle check before changing that
 * field, while setHbmParent stores without the check. The form map exposes the parent as
 * fdParentId and fdParentName.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseProjectForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;
import java.util.Date;

/**
 * 项目
 */
public class FsscBaseProject extends BaseModel implements IBaseTreeModel {

	private static final long serialVersionUID = 1L;

	// 上级
	private FsscBaseProject hbmParent;

	// 层级ID
	private String fdHierarchyId;

	private String fdName;

	private String fdCode;

	private FsscBaseCompany fdCompany;

	// 项目类型
	private String fdType;

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public FsscBaseProject getHbmParent() {
		return hbmParent;
	}

	/**
	 * Writes the parent field directly, without the cycle check that setFdParent runs.
	 */
	public void setHbmParent(FsscBaseProject hbmParent) {
		this.hbmParent = hbmParent;
	}

	/**
	 * Reads the same field that getHbmParent returns.
	 */
	@Override
	public FsscBaseProject getFdParent() {
		return hbmParent;
	}

	/**
	 * 设置上级，不允许形成循环
	 */
	public void setFdParent(FsscBaseProject parent) {
		// The check is skipped when the new parent equals the current one, so setting the same
		// parent again does no work.
		if (!ObjectUtil.equals(hbmParent, parent)) {
			// The cycle check runs against this node and the proposed parent before the field is
			// written, so the parent changes only if the check returns normally.
			ModelUtil.checkTreeCycle(this, parent, "fdParent");
			hbmParent = parent;
		}
	}

	@Override
	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	/**
	 * Stored as given; nothing in this class derives it from the parent chain.
	 */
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

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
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
	public Class<FsscBaseProjectForm> getFormClass() {
		return FsscBaseProjectForm.class;
	}

	/**
	 * Static and filled lazily, so every instance shares one map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The parent is read through hbmParent but exposed under fdParent names. For example,
			// a parent whose fdName is "A" gives fdParentName "A".
			toFormPropertyMap.put("hbmParent.fdId", "fdParentId");
			toFormPropertyMap.put("hbmParent.fdName", "fdParentName");
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}
