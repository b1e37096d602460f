/*
 * Form for moving authorization areas. It carries a target area ID and name, a transfer type and a
 * set of module paths, all as plain request values, and reset nulls these four before the
 * superclass reset runs.
 */
package com.selnotix.kmss.sys.authorization.forms;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysAuthAreaTransferForm extends BaseForm{

	private static final long serialVersionUID = -2685827266773531183L;
	
	public SysAuthAreaTransferForm() {
		super();
	}
	
	protected String fdAreaId;
	
	public String getFdAreaId() {
		return fdAreaId;
	}
	
	public void setFdAreaId(String fdAreaId) {
		this.fdAreaId = fdAreaId;
	}
	public String getFdAreaName() {
		return fdAreaName;
	}
	public void setFdAreaName(String fdAreaName) {
		this.fdAreaName = fdAreaName;
	}
	protected String fdAreaName;
	
	protected String transferAreaType = null;
	
	public String getTransferAreaType() {
		return transferAreaType;
	}
	
	public void setTransferAreaType(String transferAreaType) {
		this.transferAreaType = transferAreaType;
	}

	/**
	 * An array, so several module paths can be bound at once; after reset it is null, not empty.
	 */
	private String[] fdModulePaths;
	
	public String[] getFdModulePaths() {
		return fdModulePaths;
	}
	public void setFdModulePaths(String[] fdModulePaths) {
		this.fdModulePaths = fdModulePaths;
	}
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request){
		this.fdAreaId = null;
		this.fdAreaName = null;
		this.transferAreaType = null;
		this.fdModulePaths = null;
		super.reset(mapping, request);
	}

}
