/*
 * Page form for the whole mapping configuration. It holds the two switch values as strings, which
 * the action fills with "true" or "false". It also holds the all-leader models as ";"-joined names
 * and labels, plus one SysSubordinateMappingForm per special entry.
 */
package com.selnotix.kmss.sys.subordinate.form;

import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionForm;

import java.io.Serializable;
import java.util.List;

public class SysSubordinateMappingConfigForm extends ActionForm implements Serializable{
	
	private String isSubordinateEnable;
	
	private String isAllLeaderSupport;
	
	/**
	 * Joined names. The matching labels field below uses the same order.
	 */
	private String allLeaderSupportModelNames;
	
	private String allLeaderSupportMessageKeys;

	/**
	 * Starts as an AutoArrayList of SysSubordinateMappingForm. When records exist, the action
	 * replaces it with a plain ArrayList.
	 */
	protected List<SysSubordinateMappingForm> sysSubordinateMappingFormList = new AutoArrayList(SysSubordinateMappingForm.class);

	public String getIsSubordinateEnable() {
		return isSubordinateEnable;
	}

	public void setIsSubordinateEnable(String isSubordinateEnable) {
		this.isSubordinateEnable = isSubordinateEnable;
	}

	public String getIsAllLeaderSupport() {
		return isAllLeaderSupport;
	}

	public void setIsAllLeaderSupport(String isAllLeaderSupport) {
		this.isAllLeaderSupport = isAllLeaderSupport;
	}

	public String getAllLeaderSupportModelNames() {
		return allLeaderSupportModelNames;
	}

	public void setAllLeaderSupportModelNames(String allLeaderSupportModelNames) {
		this.allLeaderSupportModelNames = allLeaderSupportModelNames;
	}

	public String getAllLeaderSupportMessageKeys() {
		return allLeaderSupportMessageKeys;
	}

	public void setAllLeaderSupportMessageKeys(String allLeaderSupportMessageKeys) {
		this.allLeaderSupportMessageKeys = allLeaderSupportMessageKeys;
	}

	public List<SysSubordinateMappingForm> getSysSubordinateMappingFormList() {
		return sysSubordinateMappingFormList;
	}

	public void setSysSubordinateMappingFormList(List<SysSubordinateMappingForm> sysSubordinateMappingFormList) {
		this.sysSubordinateMappingFormList = sysSubordinateMappingFormList;
	}
	
	
}
