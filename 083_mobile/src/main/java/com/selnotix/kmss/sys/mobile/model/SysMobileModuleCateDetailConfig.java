/*
 * The persistent model of one category entry inside a module's mobile category settings, linked
 * back to its parent through fdCategory. getFormClass pairs it with
 * SysMobileModuleCateDetailConfigForm, whose string fields mirror the typed fields here.
 */
package com.selnotix.kmss.sys.mobile.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.mobile.forms.SysMobileModuleCateDetailConfigForm;

/**
 * One category entry of a module's mobile category settings: name, url, order and whether the nav
 * shows a count.
 */
public class SysMobileModuleCateDetailConfig extends BaseModel {

	private String fdName;

	private String fdUrl;

	/**
	 * An Integer rather than an int, so it stays null when no order has been set.
	 */
	private Integer fdOrder;

	/**
	 * A Boolean rather than a boolean, so an unset flag stays null.
	 */
	private Boolean fdIsNavCount;

	/**
	 * The owning category configuration: the back-reference from this entry to its parent.
	 */
	private SysMobileModuleCategoryConfig fdCategory;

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

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdIsNavCount() {
		return fdIsNavCount;
	}

	public void setFdIsNavCount(Boolean fdIsNavCount) {
		this.fdIsNavCount = fdIsNavCount;
	}

	public SysMobileModuleCategoryConfig getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(SysMobileModuleCategoryConfig fdCategory) {
		this.fdCategory = fdCategory;
	}

	@Override
	public Class<?> getFormClass() {
		return SysMobileModuleCateDetailConfigForm.class;
	}
}
