/*
 * Stored mapping record, paired through getFormClass with SysSubordinateMappingForm. A record
 * either carries the all-leader flag with its model list, or a set of special org elements with
 * their models. The action reads these lists to build the config page.
 */
package com.selnotix.kmss.sys.subordinate.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.subordinate.form.SysSubordinateMappingForm;

import java.util.List;

public class SysSubordinateMapping extends BaseModel {
	
	/**
	 * Boxed, so it may be null. The action treats null the same as false.
	 */
	private Boolean isAllLeaderSupport;

	/**
	 * Read by the action only when isAllLeaderSupport is true.
	 */
	private List<SysSubordinateModel> allLeaderSupportModels;

	/**
	 * The action uses this only together with fdSpecialModels, and only when both are non-empty.
	 */
	private List<SysOrgElement> fdSpecialElements;

	private List<SysSubordinateModel> fdSpecialModels;

	@Override
	public Class getFormClass() {
		return SysSubordinateMappingForm.class;
	}
	
	public Boolean getIsAllLeaderSupport() {
		return isAllLeaderSupport;
	}

	public void setIsAllLeaderSupport(Boolean isAllLeaderSupport) {
		this.isAllLeaderSupport = isAllLeaderSupport;
	}

	public List<SysSubordinateModel> getAllLeaderSupportModels() {
		return allLeaderSupportModels;
	}

	public void setAllLeaderSupportModels(
			List<SysSubordinateModel> allLeaderSupportModels) {
		this.allLeaderSupportModels = allLeaderSupportModels;
	}

	public List<SysOrgElement> getFdSpecialElements() {
		return fdSpecialElements;
	}

	public void setFdSpecialElements(List<SysOrgElement> fdSpecialElements) {
		this.fdSpecialElements = fdSpecialElements;
	}

	public List<SysSubordinateModel> getFdSpecialModels() {
		return fdSpecialModels;
	}

	public void setFdSpecialModels(List<SysSubordinateModel> fdSpecialModels) {
		this.fdSpecialModels = fdSpecialModels;
	}

}
