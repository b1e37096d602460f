/*
 * Holds a tree-shaped category: name, order, hierarchy id, parent, creation and change info, and
 * two person lists (readers and editors) with flags for inheriting them. recalculateFields builds
 * authAllEditors, authAllReaders and authReaderFlag from those lists and the creator. It is the
 * only place these values are set here, so they are current only after it runs following a change.
 * setFdParent checks for cycles before storing the parent in hbmParent, which getFdParent reads
 * back. getToFormPropertyMap supplies the field mapping to SysCategoryBaseForm, built on first use
 * and then reused.
 */
package com.selnotix.kmss.sys.category.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.category.forms.SysCategoryBaseForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 分类机制的分类基类：树形分类，带维护者、使用者及其继承设置，对应表单SysCategoryBaseForm。
 */
public class SysCategoryBaseModel extends BaseModel implements ISysCategoryBaseModel,
		ISysAuthAreaModel, IBaseCreateInfoModel {

	private static final long serialVersionUID = -5300874410693018851L;

	protected String fdName;

	protected String fdDesc;

	// 是否来自钉钉同步的分类
	protected String fdIsFromDing;

	protected Integer fdOrder;

	protected String fdHierarchyId;

	/**
	 * Parent node, held as the tree interface type. setFdParent is the checked way to change it,
	 * while setHbmParent stores the value directly.
	 */
	private IBaseTreeModel hbmParent;

	/**
	 * Set when the object is constructed, so a new category has a creation time before anyone sets
	 * one.
	 */
	protected Date docCreateTime = new Date();

	protected Date docAlterTime;

	protected SysOrgPerson docCreator;

	protected SysOrgPerson docAlteror;

	/**
	 * Both inherit flags start as true for a new category.
	 */
	protected Boolean fdIsinheritMaintainer = Boolean.TRUE;

	protected Boolean fdIsinheritUser = Boolean.TRUE;

	// 可使用者
	protected List authReaders = new ArrayList();

	// 可维护者
	protected List authEditors = new ArrayList();

	// 供查询使用的所有可使用者、所有可维护者，由recalculateFields计算
	protected List authAllReaders = new ArrayList();

	protected List authAllEditors = new ArrayList();

	// 所有人可使用的标记，由recalculateFields计算
	protected Boolean authReaderFlag = Boolean.FALSE;

	// 没有可使用者时是否不让任何人使用
	protected Boolean authNotReaderFlag = Boolean.FALSE;

	protected SysAuthArea authArea;

	@Override
	public String getFdName() {
		return fdName;
	}

	@Override
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	@Override
	public String getFdDesc() {
		return fdDesc;
	}

	@Override
	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getFdIsFromDing() {
		return fdIsFromDing;
	}

	public void setFdIsFromDing(String fdIsFromDing) {
		this.fdIsFromDing = fdIsFromDing;
	}

	@Override
	public Integer getFdOrder() {
		return fdOrder;
	}

	@Override
	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	@Override
	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	@Override
	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	@Override
	public IBaseTreeModel getHbmParent() {
		return hbmParent;
	}

	@Override
	public void setHbmParent(IBaseTreeModel hbmParent) {
		this.hbmParent = hbmParent;
	}

	@Override
	public IBaseTreeModel getFdParent() {
		return getHbmParent();
	}

	/**
	 * 设置上级分类，不允许形成循环
	 */
	public void setFdParent(IBaseTreeModel parent) {
		// When the new parent equals the current one, nothing runs, so setting a new category's
		// null parent to null skips the check.
		if (!ObjectUtil.equals(getHbmParent(), parent)) {
			// The check comes before setHbmParent, so if the check throws, the old parent stays in
			// place. The field name is handed to the check.
			ModelUtil.checkTreeCycle(this, parent, "fdParent");
			setHbmParent(parent);
		}
	}

	@Override
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public Date getDocAlterTime() {
		return docAlterTime;
	}

	@Override
	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	@Override
	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	@Override
	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	@Override
	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	@Override
	public Boolean getFdIsinheritMaintainer() {
		return fdIsinheritMaintainer;
	}

	@Override
	public void setFdIsinheritMaintainer(Boolean fdIsinheritMaintainer) {
		this.fdIsinheritMaintainer = fdIsinheritMaintainer;
	}

	@Override
	public Boolean getFdIsinheritUser() {
		return fdIsinheritUser;
	}

	@Override
	public void setFdIsinheritUser(Boolean fdIsinheritUser) {
		this.fdIsinheritUser = fdIsinheritUser;
	}

	public List getAuthReaders() {
		return authReaders;
	}

	public void setAuthReaders(List authReaders) {
		this.authReaders = authReaders;
	}

	public List getAuthEditors() {
		return authEditors;
	}

	public void setAuthEditors(List authEditors) {
		this.authEditors = authEditors;
	}

	public List getAuthAllReaders() {
		return authAllReaders;
	}

	public void setAuthAllReaders(List authAllReaders) {
		this.authAllReaders = authAllReaders;
	}

	public List getAuthAllEditors() {
		return authAllEditors;
	}

	public void setAuthAllEditors(List authAllEditors) {
		this.authAllEditors = authAllEditors;
	}

	public Boolean getAuthReaderFlag() {
		// A null flag reads as false, so callers always get a non-null Boolean, even though the
		// setter accepts null.
		return authReaderFlag == null ? Boolean.FALSE : authReaderFlag;
	}

	public void setAuthReaderFlag(Boolean authReaderFlag) {
		this.authReaderFlag = authReaderFlag;
	}

	/**
	 * Same null-to-false reading. recalculateFields goes through this getter, so a null flag
	 * counts as false there.
	 */
	public Boolean getAuthNotReaderFlag() {
		return authNotReaderFlag == null ? Boolean.FALSE : authNotReaderFlag;
	}

	public void setAuthNotReaderFlag(Boolean authNotReaderFlag) {
		this.authNotReaderFlag = authNotReaderFlag;
	}

	@Override
	public SysAuthArea getAuthArea() {
		return authArea;
	}

	@Override
	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	/**
	 * authAllEditors：创建者与可维护者；authAllReaders：没有可使用者且未设置“不让任何人使用”时为空
	 * （所有人可使用，authReaderFlag为true），否则为可使用者加上所有可维护者。
	 */
	@Override
	public void recalculateFields() {
		// The base recalculation runs first, then the derived lists are rebuilt.
		super.recalculateFields();
		// An existing list is cleared and refilled in place, so the same collection object is
		// kept. Only a null list is replaced.
		if (authAllEditors == null) {
			authAllEditors = new ArrayList();
		} else {
			authAllEditors.clear();
		}
		// The creator is added ahead of the listed editors, so the creator can maintain even when
		// authEditors is empty.
		if (docCreator != null) {
			authAllEditors.add(docCreator);
		}
		// Appends the listed editors to authAllEditors, which now holds the creator first.
		ArrayUtil.concatTwoList(getAuthEditors(), authAllEditors);
		if (authAllReaders == null) {
			authAllReaders = new ArrayList();
		} else {
			authAllReaders.clear();
		}
		// Example: with no readers and authNotReaderFlag false, the flag is true and
		// authAllReaders stays empty. With no readers and authNotReaderFlag true, the flag is
		// false and authAllReaders gets only the editors. With one reader, the flag is false and
		// the list is that reader plus the editors.
		authReaderFlag = Boolean.valueOf(ArrayUtil.isEmpty(getAuthReaders()) && !getAuthNotReaderFlag());
		if (!authReaderFlag) {
			// Reads authAllEditors, which is why the editors list is built first. Adding it here
			// means anyone who may maintain may also use.
			ArrayUtil.concatTwoList(getAuthReaders(), authAllReaders);
			ArrayUtil.concatTwoList(authAllEditors, authAllReaders);
		}
	}

	@Override
	public Class getFormClass() {
		return SysCategoryBaseForm.class;
	}

	/**
	 * Filled on the first call to getToFormPropertyMap and returned unchanged on later calls.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = setDefaultPropertyMap();
		}
		return toFormPropertyMap;
	}

	/**
	 * 与SysCategoryBaseForm对应的转换：上级分类、人员列表和时间，每次调用新建
	 */
	protected ModelToFormPropertyMap setDefaultPropertyMap() {
		// Starts from the parent class's mapping. Keys put afterwards replace any entry with the
		// same key.
		ModelToFormPropertyMap map = new ModelToFormPropertyMap();
		map.putAll(super.getToFormPropertyMap());
		// A plain entry maps a model property path to a form field name, e.g. the parent's fdId
		// goes to fdParentId.
		map.put("hbmParent.fdId", "fdParentId");
		map.put("hbmParent.fdName", "fdParentName");
		map.put("docCreator.fdName", "docCreatorName");
		map.put("docAlteror.fdName", "docAlterorName");
		// Times go through a converter set to the datetime type instead of a plain name mapping.
		map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
		map.put("docAlterTime", new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
		// Each person list becomes two form fields paired by the colon specs: ids taken from fdId
		// and names taken from deptLevelNames.
		map.put("authReaders", new ModelConvertor_ModelListToString(
				"authReaderIds:authReaderNames", "fdId:deptLevelNames"));
		map.put("authEditors", new ModelConvertor_ModelListToString(
				"authEditorIds:authEditorNames", "fdId:deptLevelNames"));
		map.put("authArea.fdId", "authAreaId");
		map.put("authArea.fdName", "authAreaName");
		return map;
	}
}
