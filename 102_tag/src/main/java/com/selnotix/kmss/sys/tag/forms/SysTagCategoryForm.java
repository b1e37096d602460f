/*
 * Carries tag category form data between the web layer and the SysTagCategory model, adding name,
 * order, manager, quote count and tag add/remove fields to the inherited category and permission
 * fields. reset clears these before delegating to the parent. getToModelPropertyMap extends the
 * parent's form-to-model mapping so the manager ID becomes a SysOrgPerson reference.
 */
package com.selnotix.kmss.sys.tag.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysTagCategoryForm extends SysSimpleCategoryAuthTmpForm {
	/**
	 * Tag
	 */
	protected List<SysTagTagsForm> fdTags = new ArrayList<SysTagTagsForm>();

	/**
	 * Starts as an empty list, not null, and reset leaves it untouched.
	 */
	public List<SysTagTagsForm> getFdTags() {
		return fdTags;
	}

	public void setFdTags(List<SysTagTagsForm> fdTags) {
		this.fdTags = fdTags;
	}

	/**
	 * 是否为特殊类型变量定义
	 */
	private Integer fdIsSpecial = 0;

	/**
	 * Defaults to 0 and, like fdTags, keeps its value across reset.
	 */
	public Integer getFdIsSpecial() {
		return fdIsSpecial;
	}

	public void setFdIsSpecial(Integer fdIsSpecial) {
		this.fdIsSpecial = fdIsSpecial;
	}

	/**
	 * 排序号
	 */
	private String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 名称
	 */
	private String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 类别管理员
	 */
	private String fdManagerId = null;

	public String getFdManagerId() {
		return fdManagerId;
	}

	public void setFdManagerId(String fdManagerId) {
		this.fdManagerId = fdManagerId;
	}

	/**
	 * 引用次数
	 */
	private String fdTagQuoteTimes = null;

	public String getFdTagQuoteTimes() {
		return fdTagQuoteTimes;
	}

	public void setFdTagQuoteTimes(String fdTagQuoteTimes) {
		this.fdTagQuoteTimes = fdTagQuoteTimes;
	}

	/**
	 * Display name paired with fdManagerId; only the ID gets a converter in this class.
	 */
	private String fdManagerName = null;

	public String getFdManagerName() {
		return fdManagerName;
	}

	public void setFdManagerName(String fdManagerName) {
		this.fdManagerName = fdManagerName;
	}

	/**
	 * fdAddTargetId, fdAddTagNames and fdRemoveTagNames get no converter in this class.
	 */
	private String fdAddTargetId = null;
	private String fdAddTagNames = null;

	public String getFdAddTagNames() {
		return fdAddTagNames;
	}

	public void setFdAddTagNames(String fdAddTagNames) {
		this.fdAddTagNames = fdAddTagNames;
	}

	public String getFdAddTargetId() {
		return fdAddTargetId;
	}

	public void setFdAddTargetId(String fdAddTargetId) {
		this.fdAddTargetId = fdAddTargetId;
	}

	private String fdRemoveTagNames = null;

	public String getFdRemoveTagNames() {
		return fdRemoveTagNames;
	}

	public void setFdRemoveTagNames(String fdRemoveTagNames) {
		this.fdRemoveTagNames = fdRemoveTagNames;
	}

	private String fdCategoryId = null;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdOrder = null;
		this.fdName = null;
		this.fdManagerId = null;
		this.fdManagerName = null;
		// The quote count resets to "0" rather than to null, unlike the other fields here.
		this.fdTagQuoteTimes = "0";
		this.fdAddTagNames = null;
		this.fdAddTargetId = null;
		this.fdRemoveTagNames = null;
		this.fdCategoryId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysTagCategory.class;
	}

	/**
	 * Built once on first use and then shared by every instance, since the field is static.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Copies the parent's entries first so the put below adds to them, replacing any
			// parent entry under the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Maps fdManagerId onto the model's fdManager property as a SysOrgPerson through
			// FormConvertor_IDToModel.
			toModelPropertyMap.put(
					"fdManagerId",
					new FormConvertor_IDToModel("fdManager", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
