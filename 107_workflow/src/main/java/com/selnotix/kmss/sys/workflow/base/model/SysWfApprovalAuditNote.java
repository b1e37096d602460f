/*
 * Model record that links one approval type to one audit note and to the process that note belongs
 * to. It holds plain references with a getter and setter for each, and adds no logic of its own.
 */
package com.selnotix.kmss.sys.workflow.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;

/**
 * 审批意见关联类型
 */
public class SysWfApprovalAuditNote extends BaseModel {

	private static final long serialVersionUID = 8528943147029609477L;
	
	private SysWfApprovalType fdApprovalType; 
	
	private LbpmAuditNote fdAuditNote;
	
	private LbpmProcess fdProcess;

	public SysWfApprovalType getFdApprovalType() {
		return fdApprovalType;
	}

	public void setFdApprovalType(SysWfApprovalType fdApprovalType) {
		this.fdApprovalType = fdApprovalType;
	}

	public LbpmAuditNote getFdAuditNote() {
		return fdAuditNote;
	}

	public void setFdAuditNote(LbpmAuditNote fdAuditNote) {
		this.fdAuditNote = fdAuditNote;
	}

	public LbpmProcess getFdProcess() {
		return fdProcess;
	}

	public void setFdProcess(LbpmProcess fdProcess) {
		this.fdProcess = fdProcess;
	}

	public Class<?> getFormClass() {
		return null;
	}

}
