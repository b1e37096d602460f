/*
 * Models one node of the bookmark category tree: name, order, parent link, hierarchy path and
 * type. getFormClass and getToFormPropertyMap pair it with SysBookmarkCategoryForm. The map
 * flattens the parent and creator into id and name strings and formats the creation time.
 * getFdParent and setFdParent read and write the same hbmParent field as the hbm accessors, so
 * both names see one value.
 */
package com.selnotix.kmss.sys.bookmark.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.bookmark.forms.SysBookmarkCategoryForm;

/**
 * A bookmark category, public (fdCategoryType "1") or personal ("2"). Categories nest:
 * hbmParent is the parent (fdParent the same, read only), fdHierarchyId the ids from the top.
 */
public class SysBookmarkCategory extends BaseCreateInfoModel implements IBaseTreeModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Built once per class and published through volatile.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	protected String fdName;

	protected Integer fdOrder;

	/**
	 * Null for a top category; the form's fdParentId and fdParentName are read from it.
	 */
	protected SysBookmarkCategory hbmParent;

	/**
	 * Holds the ids from the top, each wrapped in "x". For example, top T with child C gives
	 * "xTxCx", as the jobs test checks.
	 */
	protected String fdHierarchyId;

	protected String fdCategoryType;

	@Override
	public Class getFormClass() {
		return SysBookmarkCategoryForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// Starts from the parent's entries, then adds this model's, and is assigned to the
			// static only when full.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Paths read nested properties: the parent's id goes to the form's fdParentId.
			toFormPropertyMap.put("hbmParent.fdId", "fdParentId");
			toFormPropertyMap.put("hbmParent.fdName", "fdParentName");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// The Date reaches the form as date-and-time text.
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
					"docCreateTime").setDateTimeType("datetime"));
			SysBookmarkCategory.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public SysBookmarkCategory getHbmParent() {
		return hbmParent;
	}

	public void setHbmParent(SysBookmarkCategory hbmParent) {
		this.hbmParent = hbmParent;
	}

	/**
	 * Returns the same field as getHbmParent.
	 */
	@Override
	public SysBookmarkCategory getFdParent() {
		return hbmParent;
	}

	/**
	 * Writes hbmParent, so setFdParent and setHbmParent are interchangeable.
	 */
	public void setFdParent(SysBookmarkCategory fdParent) {
		this.hbmParent = fdParent;
	}

	@Override
	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	@Override
	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	/** "1" public, "2" personal: the subclass's discriminator, read from the table */
	public String getFdCategoryType() {
		return fdCategoryType;
	}

	public void setFdCategoryType(String fdCategoryType) {
		this.fdCategoryType = fdCategoryType;
	}
}
