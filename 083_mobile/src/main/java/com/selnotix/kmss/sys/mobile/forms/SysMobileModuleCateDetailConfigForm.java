/*
 * The form counterpart of SysMobileModuleCateDetailConfig, holding every field as a string for
 * request binding. getModelClass names the model this form converts to, and that model names this
 * form in return.
 */
package com.selnotix.kmss.sys.mobile.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.mobile.model.SysMobileModuleCateDetailConfig;

/**
 * Form of one category entry of SysMobileModuleCategoryConfigForm.
 */
public class SysMobileModuleCateDetailConfigForm extends ExtendForm {

	private String fdName;

	private String fdUrl;

	/**
	 * Kept as text here; the model stores it as an Integer.
	 */
	private String fdOrder;

	/**
	 * The text form of the model's Boolean nav-count flag.
	 */
	private String fdIsNavCount;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdIsNavCount() {
		return fdIsNavCount;
	}

	public void setFdIsNavCount(String fdIsNavCount) {
		this.fdIsNavCount = fdIsNavCount;
	}

	@Override
	public Class<?> getModelClass() {
		return SysMobileModuleCateDetailConfig.class;
	}
}
