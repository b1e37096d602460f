/*
 * Represents one run record of a simulation plan as a form for the LbpmSimulationPlanRecord model:
 * plan ID, total, success and fail counts, run date and creator data. All values, counts included,
 * are strings, so no numeric check happens here. Nothing in this form ties fdSuccess and fdFail to
 * fdTotal. reset clears all eight fields. The property map only copies the parent's entries and is
 * built once, then shared.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlanRecord;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmSimulationPlanRecordForm extends ExtendForm {
	
	/**
	 * fdPlanId stays a raw ID string; no converter entry is added for it below.
	 */
	private String fdPlanId;
    public String getFdPlanId() {
        return this.fdPlanId;
    }
    public void setFdPlanId(String fdPlanId) {
        this.fdPlanId = fdPlanId;
    }
	
	/**
	 * fdTotal, fdSuccess and fdFail are text; any arithmetic on them needs parsing, and an empty
	 * or null value is not caught here.
	 */
	private String fdTotal;
    public String getFdTotal() {
        return this.fdTotal;
    }
    public void setFdTotal(String fdTotal) {
        this.fdTotal = fdTotal;
    }
	
	private String fdSuccess;
    public String getFdSuccess() {
        return this.fdSuccess;
    }
    public void setFdSuccess(String fdSuccess) {
        this.fdSuccess = fdSuccess;
    }
	
	private String fdFail;
    public String getFdFail() {
        return this.fdFail;
    }
    public void setFdFail(String fdFail) {
        this.fdFail = fdFail;
    }
	
	private String fdExecDate;
    public String getFdExecDate() {
        return this.fdExecDate;
    }
    public void setFdExecDate(String fdExecDate) {
        this.fdExecDate = fdExecDate;
    }
	
	private String fdCreatorId;
    public String getFdCreatorId() {
        return this.fdCreatorId;
    }
    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }
	
	private String fdCreateTime;
    public String getFdCreateTime() {
        return this.fdCreateTime;
    }
    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }
	
	private String fdDeleteFlag;
    public String getFdDeleteFlag() {
        return this.fdDeleteFlag;
    }
    public void setFdDeleteFlag(String fdDeleteFlag) {
        this.fdDeleteFlag = fdDeleteFlag;
    }
	
	
	/**
	 * Nulls all eight fields, then calls the parent's reset, so nothing carries over when the form
	 * object is reused.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {	
				fdPlanId = null;
				fdTotal = null;
				fdSuccess = null;
				fdFail = null;
				fdExecDate = null;
				fdCreatorId = null;
				fdCreateTime = null;
				fdDeleteFlag = null;
		super.reset(mapping, request);
	}
    
    @Override
    public Class<LbpmSimulationPlanRecord> getModelClass() {
        return LbpmSimulationPlanRecord.class;
    }
	
	/**
	 * Static, so every instance shares one map once it is built.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The first call creates the map from the parent's entries, and later calls return that
        // same object unchanged.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
				
        }
        return toModelPropertyMap;
    }

	
}
