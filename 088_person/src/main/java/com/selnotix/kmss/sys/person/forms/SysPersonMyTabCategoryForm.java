/*
 * MyTab category form that links SysPersonMyTabLinkForm entries and a SysTab category form, mapped
 * to SysPersonMyTabCategory. It adds a type, a target defaulting to "_blank", and a column count
 * defaulting to 5.
 */
package com.selnotix.kmss.sys.person.forms;

import com.selnotix.kmss.sys.person.model.SysPersonMyTabCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysPersonMyTabCategoryForm extends
		RefNavCategoryForm<SysPersonMyTabLinkForm, SysPersonSysTabCategoryForm> {

	public Class<?> getModelClass() {
		return SysPersonMyTabCategory.class;
	}

	@Override
	protected Class<SysPersonMyTabLinkForm> getLinkClass() {
		return SysPersonMyTabLinkForm.class;
	}

	private String fdTarget = "_blank";

	public String getFdTarget() {
		return fdTarget;
	}

	public void setFdTarget(String fdTarget) {
		this.fdTarget = fdTarget;
	}

	private String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	private Integer fdCols = 5;

	public Integer getFdCols() {
		return fdCols;
	}

	public void setFdCols(Integer fdCols) {
		this.fdCols = fdCols;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		super.reset(mapping, request);
		// Restores the same defaults the fields start with, so a reused form matches a new one;
		// type returns to null.
		this.fdType = null;
		this.fdTarget = "_blank";
		this.fdCols = 5;
	}

}
