/*
 * Holds a tag category on top of the authorized simple category template model, adding a manager,
 * a count of tag quotes, a special flag and the tags filed under it. Its form is
 * SysTagCategoryForm, and the lazily built property map flattens the manager into two plain form
 * fields.
 */
package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.tag.forms.SysTagCategoryForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签分类: an authorized simple category holding tags, with its manager and the number of
 * quotes of its tags.
 */
public class SysTagCategory extends SysSimpleCategoryAuthTmpModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 分类管理员
	 */
	private SysOrgPerson fdManager;

	public SysOrgPerson getFdManager() {
		return fdManager;
	}

	public void setFdManager(SysOrgPerson fdManager) {
		this.fdManager = fdManager;
	}

	/**
	 * 分类下标签的引用次数
	 */
	private Integer fdTagQuoteTimes = 0;

	public Integer getFdTagQuoteTimes() {
		return fdTagQuoteTimes;
	}

	public void setFdTagQuoteTimes(Integer fdTagQuoteTimes) {
		this.fdTagQuoteTimes = fdTagQuoteTimes;
	}

	/**
	 * 是否为特殊分类（0：否）
	 */
	private Integer fdIsSpecial = 0;

	public Integer getFdIsSpecial() {
		return fdIsSpecial;
	}

	public void setFdIsSpecial(Integer fdIsSpecial) {
		this.fdIsSpecial = fdIsSpecial;
	}

	/**
	 * 分类下的标签（SysTagTags.fdCategorys的另一端）
	 */
	private List<SysTagTags> fdTagTags = new ArrayList<SysTagTags>();

	/**
	 * Returns the list itself, not a copy, so what a caller adds changes this category's tags; it
	 * starts as an empty list, never null, until a setter replaces it.
	 */
	public List<SysTagTags> getFdTagTags() {
		return fdTagTags;
	}

	public void setFdTagTags(List<SysTagTags> fdTagTags) {
		this.fdTagTags = fdTagTags;
	}

	@Override
	public Class getFormClass() {
		return SysTagCategoryForm.class;
	}

	/**
	 * Shared by every instance and built on the first call to getToFormPropertyMap, then reused.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's mappings are copied first, so this map extends the template model's
			// conversion rather than replacing it.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The manager is flattened: its fdId goes to the form's fdManagerId and its fdName to
			// fdManagerName.
			toFormPropertyMap.put("fdManager.fdId", "fdManagerId");
			toFormPropertyMap.put("fdManager.fdName", "fdManagerName");
		}
		return toFormPropertyMap;
	}
}
