/*
 * Carries an integral category's fields as strings between the request and KmsIntegralCategory.
 * reset nulls each of its fields and then defers to the parent's reset. getToModelPropertyMap
 * builds its static map on first call from the parent's entries plus one convertor, so
 * fdIntegralModuleId is the only field given special resolution here; fdParent and fdHierarchyId
 * get no entry of their own.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralCategory;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralCategoryForm extends ExtendForm {

	protected String fdName = null;

	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String fdParent = null;

	public String getFdParent() {
		return this.fdParent;
	}

	public void setFdParent(String fdParent) {
		this.fdParent = fdParent;
	}

	protected String fdHierarchyId = null;

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	protected String moduleKey = null;

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	protected String fdCateModulus = null;

	public String getFdCateModulus() {
		return fdCateModulus;
	}

	public void setFdCateModulus(String fdCateModulus) {
		this.fdCateModulus = fdCateModulus;
	}

	protected String fdIntegralModuleId = null;

	public String getFdIntegralModuleId() {
		return fdIntegralModuleId;
	}

	public void setFdIntegralModuleId(String fdIntegralModuleId) {
		this.fdIntegralModuleId = fdIntegralModuleId;
	}

	/**
	 * Has no explicit initializer but, as a reference field, still starts null, and reset nulls it
	 * like the others.
	 */
	protected String isHaveChildCate;

	public String getIsHaveChildCate() {
		return isHaveChildCate;
	}

	public void setIsHaveChildCate(String isHaveChildCate) {
		this.isHaveChildCate = isHaveChildCate;
	}

	/**
	 * Nulling each field first keeps values from one submission out of the next when a field is
	 * absent; super.reset then handles inherited state.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		this.fdIntegralModuleId = null;
		this.fdName = null;
		this.fdParent = null;
		this.fdHierarchyId = null;
		this.moduleKey = null;
		this.fdCateModulus = null;
		this.isHaveChildCate = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralCategory.class;
	}

	/**
	 * Shared static map, filled on the first getToModelPropertyMap call and reused by all
	 * instances afterwards.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The module id is resolved to a KmsIntegralModule and stored as fdIntegralModule.
			toModelPropertyMap.put("fdIntegralModuleId",
					new FormConvertor_IDToModel("fdIntegralModule",
							KmsIntegralModule.class));
		}
		return toModelPropertyMap;
	}
}
