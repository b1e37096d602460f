/*
 * Carries an integral type's name and the modules it applies to, given as an id string and a name
 * string, and maps them onto KmsIntegralType. reset nulls the three fields before the superclass
 * reset. getToModelPropertyMap builds one static map on its first call from the inherited entries.
 * It adds a convertor that turns fdModuleIds into the model's modules list of KmsIntegralModule
 * objects.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralType;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 积分类型表单
 */
public class KmsIntegralTypeForm extends ExtendForm {

	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Module ids as one string; the convertor below turns them into the model's modules list.
	 */
	protected String fdModuleIds = null;

	public String getFdModuleIds() {
		return fdModuleIds;
	}

	public void setFdModuleIds(String fdModuleIds) {
		this.fdModuleIds = fdModuleIds;
	}

	/**
	 * Display names matching fdModuleIds; no convertor entry is added for it.
	 */
	protected String fdModuleNames = null;

	public String getFdModuleNames() {
		return fdModuleNames;
	}

	public void setFdModuleNames(String fdModuleNames) {
		this.fdModuleNames = fdModuleNames;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdModuleIds = null;
		fdModuleNames = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralType.class;
	}

	/**
	 * Static and shared by every instance, filled on the first call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The form key fdModuleIds maps to the model list property modules, with each id
			// looked up as a KmsIntegralModule.
			toModelPropertyMap.put("fdModuleIds",
					new FormConvertor_IDsToModelList("modules", KmsIntegralModule.class));
		}
		return toModelPropertyMap;
	}
}
