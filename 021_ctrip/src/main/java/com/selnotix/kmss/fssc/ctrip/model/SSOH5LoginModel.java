package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * SSOH5LoginModel
 */
public class SSOH5LoginModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String accessUserId;

	private String callback;

	private String employeeId;

	private String initPage;

	private String signature;

	public String getAccessUserId() {
		return accessUserId;
	}

	public void setAccessUserId(String accessUserId) {
		this.accessUserId = accessUserId;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getInitPage() {
		return initPage;
	}

	public void setInitPage(String initPage) {
		this.initPage = initPage;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
