/*
 * Groups points modules under one named type. The module list starts empty rather than null, so
 * callers can add to it at once, and setModules replaces the list object itself. For the form,
 * getToFormPropertyMap turns the list into two strings, fdModuleIds and fdModuleNames, built from
 * each module's fdId and fdName.
 */
package com.selnotix.kmss.kms.integral.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.integral.forms.KmsIntegralTypeForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分类型：把若干积分模块归为一类统计
 */
public class KmsIntegralType extends BaseModel {

	/**
	 * 类型名称
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 所含模块
	 */
	protected List<KmsIntegralModule> modules = new ArrayList<KmsIntegralModule>();

	public List<KmsIntegralModule> getModules() {
		return modules;
	}

	public void setModules(List<KmsIntegralModule> modules) {
		this.modules = modules;
	}

	@Override
	public Class getFormClass() {
		return KmsIntegralTypeForm.class;
	}

	/**
	 * Built once on first use and shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("modules",
					new ModelConvertor_ModelListToString("fdModuleIds:fdModuleNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}
}
