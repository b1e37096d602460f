/*
 * Main category record that adds a business-module name to the base category model and implements
 * IBaseCoreInnerModel. Its key and model-id accessors keep no value: both getters return null and
 * both setters ignore their argument.
 */
package com.selnotix.kmss.sys.category.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseCoreInnerModel;
import com.selnotix.kmss.sys.category.forms.SysCategoryMainForm;

/**
 * 主分类台账类，实现了IBaseCoreInnerModel接口
 */
public class SysCategoryMain extends SysCategoryBaseModel implements
		IBaseCoreInnerModel {

	protected String fdModelName;

	/**
	 * 业务模块信息
	 * 
	 * @return String model的对象描述信息
	 */
	public String getFdModelName() {
		return fdModelName;
	}

	/**
	 * 业务模块信息
	 * 
	 * @param fdModelName
	 *            model的对象描述信息
	 */
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	@Override
	public Class getFormClass() {
		return SysCategoryMainForm.class;
	}

	/**
	 * Built by the first getToFormPropertyMap call and reused by all SysCategoryMain instances
	 * after that; it is a separate field from the map in SysCategoryProperty.
	 */
	static ModelToFormPropertyMap toFormPropertyMap = null;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null)
			toFormPropertyMap = this.setDefaultPropertyMap();
		return toFormPropertyMap;
	}

	/**
	 * 与CategoryConfig对应的key
	 */
	public String getFdKey() {
		return null;
	}

	/**
	 * 对应的ModelId
	 */
	public String getFdModelId() {
		return null;
	}

	public void setFdKey(String fdKey) {
	}

	public void setFdModelId(String fdModelId) {
	}

	public String getMechanismName() {
		return "SysCategoryMain";
	}

}
