/*
 * Binds the request values of an LbpmSimulationLog record as strings: example id and title, plan
 * record id, type, creator id, creation time and delete flag. Reset clears these seven fields
 * before the parent reset. The property map adds nothing of its own. It is a copy of the inherited
 * entries, made on first use and kept in a static field, so this class adds no converter for any
 * of its id fields.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmSimulationLogForm extends ExtendForm {

	/**
	 * fdExampleId and fdExampleTitle describe the related example as plain strings; this form
	 * resolves neither to an object.
	 */
	private String fdExampleId;
	public String getFdExampleId() {
		return fdExampleId;
	}
	public void setFdExampleId(String fdExampleId) {
		this.fdExampleId = fdExampleId;
	}
	private String fdPlanRecordId;
	public String getFdPlanRecordId() {
		return fdPlanRecordId;
	}
	public void setFdPlanRecordId(String fdPlanRecordId) {
		this.fdPlanRecordId = fdPlanRecordId;
	}
	private String fdType;
	public String getFdType() {
		return fdType;
	}
	public void setFdType(String fdType) {
		this.fdType = fdType;
	}
	private String fdCreatorId;
	public String getFdCreatorId() {
		return fdCreatorId;
	}
	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}
	private String fdCreateTime;
	public String getFdCreateTime() {
		return fdCreateTime;
	}
	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}
	private String fdDeleteFlag;
	public String getFdDeleteFlag() {
		return fdDeleteFlag;
	}
	public void setFdDeleteFlag(String fdDeleteFlag) {
		this.fdDeleteFlag = fdDeleteFlag;
	}
	private String fdExampleTitle;
	public String getFdExampleTitle() {
		return fdExampleTitle;
	}
	public void setFdExampleTitle(String fdExampleTitle) {
		this.fdExampleTitle = fdExampleTitle;
	}
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdExampleId = null;
		fdPlanRecordId = null;
		fdType = null;
		fdCreatorId = null;
		fdCreateTime = null;
		fdDeleteFlag = null;
		fdExampleTitle = null;
		super.reset(mapping, request);
	}
	/**
	 * Shared by every instance and filled on the first getToModelPropertyMap call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	@Override
	public Class<LbpmSimulationLog> getModelClass() {
		return LbpmSimulationLog.class;
	}
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Copies the inherited entries once. Later calls return the kept map rather than asking
		// the parent again.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}


}
