/*
 * Abstract base model for tree categories with template permissions. The parent is held in
 * hbmParent and returned by getFdParent; setFdParent checks for a cycle before changing it.
 * recalculateFields adds one rule after the base calculation: a category set to inherit users,
 * with no readers of its own, copies its parent's readers when the parent is also such a category.
 * getToFormPropertyMap flattens the parent, the alteror and both times for the form and leaves
 * hbmParent out.
 */
package com.selnotix.kmss.sys.simplecategory.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 简单分类模型基类：树形分类，带模板权限（可使用者、可维护者及复制到文档的临时权限）
 */
public abstract class SysSimpleCategoryAuthTmpModel extends ExtendAuthTmpModel
		implements ISysSimpleCategoryModel {

	protected String fdName;

	@Override
	public String getFdName() {
		return fdName;
	}

	@Override
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected Integer fdOrder;

	@Override
	public Integer getFdOrder() {
		return fdOrder;
	}

	@Override
	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	protected String fdDesc;

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	// 上级分类
	private IBaseTreeModel hbmParent;

	public IBaseTreeModel getHbmParent() {
		return hbmParent;
	}

	/**
	 * Assigns the parent with no cycle check; only setFdParent runs one.
	 */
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
	public void setFdParent(IBaseTreeModel fdParent) {
		// Setting the same parent again does nothing. Otherwise the cycle check runs before
		// setHbmParent, so if it throws, the old parent stays.
		if (!ObjectUtil.equals(getHbmParent(), fdParent)) {
			ModelUtil.checkTreeCycle(this, fdParent, "fdParent");
			setHbmParent(fdParent);
		}
	}

	// 层级ID，如 x根IDx父IDx本IDx
	protected String fdHierarchyId;

	@Override
	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	@Override
	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	/**
	 * Set to the moment the object is built, so a new category has a creation time even when
	 * nobody sets one.
	 */
	protected Date docCreateTime = new Date();

	@Override
	public Date getDocCreateTime() {
		return docCreateTime;
	}

	@Override
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected SysOrgPerson docAlteror;

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	protected Date docAlterTime;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Both inheritance flags default to TRUE on a new object.
	 */
	protected Boolean fdIsinheritMaintainer = Boolean.TRUE;

	@Override
	public Boolean getFdIsinheritMaintainer() {
		return fdIsinheritMaintainer;
	}

	public void setFdIsinheritMaintainer(Boolean fdIsinheritMaintainer) {
		this.fdIsinheritMaintainer = fdIsinheritMaintainer;
	}

	protected Boolean fdIsinheritUser = Boolean.TRUE;

	@Override
	public Boolean getFdIsinheritUser() {
		return fdIsinheritUser;
	}

	public void setFdIsinheritUser(Boolean fdIsinheritUser) {
		this.fdIsinheritUser = fdIsinheritUser;
	}

	/**
	 * 在基类计算之后处理“继承上级使用者”：本分类没有设置使用者时，采用上级分类的使用范围。
	 */
	@Override
	public void recalculateFields() {
		// The base calculation runs first; everything below only adjusts its result.
		super.recalculateFields();
		// Returns early in three cases: inheritance of users is off or null, the parent is missing
		// or not a SysSimpleCategoryAuthTmpModel, or this category already lists readers. Example:
		// a category with its flag TRUE, no readers and a parent of this type continues past this
		// test.
		if (!Boolean.TRUE.equals(getFdIsinheritUser())
				|| !(getFdParent() instanceof SysSimpleCategoryAuthTmpModel)
				|| !ArrayUtil.isEmpty(getAuthReaders())) {
			return;
		}
		SysSimpleCategoryAuthTmpModel parent = (SysSimpleCategoryAuthTmpModel) getFdParent();
		// When the parent's reader flag is true, the base result is kept unchanged.
		if (parent.getAuthReaderFlag()) {
			return;
		}
		// Rebuilds authAllReaders from three sources through concatTwoList, in this order: the
		// parent's all readers, this category's other readers, then its all editors.
		// authReaderFlag is set to false.
		authReaderFlag = Boolean.FALSE;
		if (authAllReaders == null) {
			// An existing list is cleared and reused rather than replaced, so other holders of the
			// same list object see the new contents.
			authAllReaders = new ArrayList();
		} else {
			authAllReaders.clear();
		}
		ArrayUtil.concatTwoList(parent.getAuthAllReaders(), authAllReaders);
		ArrayUtil.concatTwoList(getAuthOtherReaders(), authAllReaders);
		ArrayUtil.concatTwoList(authAllEditors, authAllReaders);
	}

	/**
	 * Built on the first call and reused for the life of this object.
	 */
	private ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdParent.fdId", "fdParentId");
			toFormPropertyMap.put("fdParent.fdName", "fdParentName");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			// Both times are sent to the form as date-and-time text, not as a date alone.
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlterTime",
					new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
			// hbmParent is excluded from the form copy; the parent reaches the form only as
			// fdParentId and fdParentName.
			toFormPropertyMap.addNoConvertProperty("hbmParent");
		}
		return toFormPropertyMap;
	}
}
