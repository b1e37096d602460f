/*
 * Describes one category of an integral module as a persistent model. It holds a name, the
 * parent's name as plain text, a hierarchy id, a module key, a modulus held as text that defaults
 * to "1", a has-children marker that defaults to "0", and a link to a KmsIntegralModule. Its
 * property map adds only the module's id, which is copied into the form field fdIntegralModuleId.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralCategoryForm;

/**
 * 功能模块分类
 */
public class KmsIntegralCategory extends BaseModel {
	/**
	 * 分类名称
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	/**
	 * 分类名称-父
	 */
	protected String fdParent;

	/**
	 * The parent is kept as a String rather than a category object, and nothing here checks that
	 * it matches an existing category.
	 */
	public String getFdParent() {
		return fdParent;
	}

	public void setFdParent(String fdParent) {
		this.fdParent = fdParent;
	}
	/**
	 * 层级关系
	 */
	protected String fdHierarchyId;

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	protected String moduleKey ;
	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}
	
	/**
	 * Held as the text "1" on a new instance; the setter takes any string, including null.
	 */
	protected String fdCateModulus = "1";
	
	public String getFdCateModulus() {
		return fdCateModulus;
	}
	public void setFdCateModulus(String fdCateModulus) {
		this.fdCateModulus = fdCateModulus;
	}
	/**
	 * Held as the text "0" on a new instance; the setter takes any string.
	 */
	protected String isHaveChildCate = "0";

	public String getIsHaveChildCate() {
		return isHaveChildCate;
	}

	public void setIsHaveChildCate(String isHaveChildCate) {
		this.isHaveChildCate = isHaveChildCate;
	}
	/**
	 * 积分规则
	 */
	private KmsIntegralModule fdIntegralModule;

	public KmsIntegralModule getFdIntegralModule() {
		return fdIntegralModule;
	}
	public void setFdIntegralModule(KmsIntegralModule fdIntegralModule) {
		this.fdIntegralModule = fdIntegralModule;
	}
	@Override
	public Class getFormClass() {
		return KmsIntegralCategoryForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdIntegralModule.fdId", "fdIntegralModuleId");
		}
		return toFormPropertyMap;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

}
