/*
 * Extends the LbpmProcess model with the fields a personal quick-approval request carries: a uuid,
 * the operation type such as agree, and string flags for fast approve and fast reject. Each field
 * has only a plain getter and setter, with no checks or conversion.
 */
package com.selnotix.kmss.sys.lbpmperson.forms;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;

public class LbpmProcessPersonForm extends LbpmProcess {
	private static final long serialVersionUID = 1L;
	private String uuid;
	// 流程操作类型，例如：agree同意等
	private String operType;
	// 是否快速审批
	private String isFastApprove;
	// 是否快速驳回
	private String isFastReject;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getIsFastApprove() {
		return isFastApprove;
	}

	public void setIsFastApprove(String isFastApprove) {
		this.isFastApprove = isFastApprove;
	}

	public String getIsFastReject() {
		return isFastReject;
	}

	public void setIsFastReject(String isFastReject) {
		this.isFastReject = isFastReject;
	}

}
