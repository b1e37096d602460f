/*
 * Form for a per-model mobile category configuration, holding a model name and a list of detail
 * forms. getFdCateDetails and reset both install an AutoArrayList of
 * SysMobileModuleCateDetailConfigForm, so the list read through the getter is never null. The
 * property map tells form-to-model conversion to handle fdCateDetails with a list converter.
 */
package com.selnotix.kmss.sys.mobile.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.mobile.model.SysMobileModuleCategoryConfig;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 移动端维护分类信息的实体表单
 */
public class SysMobileModuleCategoryConfigForm extends ExtendForm {

	private String fdModelName;

	private List<SysMobileModuleCateDetailConfigForm> fdCateDetails;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public List<SysMobileModuleCateDetailConfigForm> getFdCateDetails() {
		// Created on first read if setFdCateDetails was never called or was given null.
		if (fdCateDetails == null) {
			fdCateDetails = new AutoArrayList(
					SysMobileModuleCateDetailConfigForm.class);
		}
		return fdCateDetails;
	}

	public void setFdCateDetails(
			List<SysMobileModuleCateDetailConfigForm> fdCateDetails) {
		this.fdCateDetails = fdCateDetails;
	}

	@Override
	public Class<?> getModelClass() {
		return SysMobileModuleCategoryConfig.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		// reset swaps in a fresh empty list and clears fdModelName, so values from an earlier
		// request are dropped before binding.
		fdCateDetails = new AutoArrayList(
				SysMobileModuleCateDetailConfigForm.class);
		fdModelName = null;
	}

	/**
	 * Shared by all instances and built on first use without locking, so concurrent first calls
	 * may each build an equal map before one is kept.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Only fdCateDetails gets a custom converter, which is given "fdCategory" as its
			// second argument; other properties are left to the default mapping.
			toModelPropertyMap.put("fdCateDetails",
					new FormConvertor_FormListToModelList("fdCateDetails",
							"fdCategory"));
		}
		return toModelPropertyMap;
	}

}
