/*
 * Carries a simulation plan's fields as text in a web form paired with the LbpmSimulationPlan
 * model. The creator is held as both an ID and a name, but only the ID gets a converter entry in
 * the shared property map. That map is built on the first request and reused by every instance
 * afterwards. reset nulls all nine fields before the parent's reset runs.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlan;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmSimulationPlanForm extends ExtendForm {
	
	private String fdCreateTime;
    public String getFdCreateTime() {
        return this.fdCreateTime;
    }
    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }
	
	private String fdPlanName;
    public String getFdPlanName() {
        return this.fdPlanName;
    }
    public void setFdPlanName(String fdPlanName) {
        this.fdPlanName = fdPlanName;
    }
	
	/**
	 * fdBeginDate and fdEndDate are plain strings, and this form checks no order or format between
	 * them.
	 */
	private String fdBeginDate;
    public String getFdBeginDate() {
        return this.fdBeginDate;
    }
    public void setFdBeginDate(String fdBeginDate) {
        this.fdBeginDate = fdBeginDate;
    }
	
	private String fdEndDate;
    public String getFdEndDate() {
        return this.fdEndDate;
    }
    public void setFdEndDate(String fdEndDate) {
        this.fdEndDate = fdEndDate;
    }
	
	private String fdRepeatType;
    public String getFdRepeatType() {
        return this.fdRepeatType;
    }
    public void setFdRepeatType(String fdRepeatType) {
        this.fdRepeatType = fdRepeatType;
    }
	
	private String fdUseType;
    public String getFdUseType() {
        return this.fdUseType;
    }
    public void setFdUseType(String fdUseType) {
        this.fdUseType = fdUseType;
    }
	
	private String fdDeleteFlag;
    public String getFdDeleteFlag() {
        return this.fdDeleteFlag;
    }
    public void setFdDeleteFlag(String fdDeleteFlag) {
        this.fdDeleteFlag = fdDeleteFlag;
    }
	
	private String docCreatorId;
    public String getDocCreatorId() {
        return this.docCreatorId;
    }
    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }
	
	/**
	 * docCreatorName gets no converter entry below, unlike docCreatorId.
	 */
	private String docCreatorName;
    public String getDocCreatorName() {
        return this.docCreatorName;
    }
    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }
	
	
	/**
	 * Clears every field, docCreatorId and docCreatorName included, then delegates to the parent;
	 * a field left out here would survive from a prior binding.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {	
				fdCreateTime = null;
				fdPlanName = null;
				fdBeginDate = null;
				fdEndDate = null;
				fdRepeatType = null;
				fdUseType = null;
				fdDeleteFlag = null;
				docCreatorId = null;
				docCreatorName = null;
		super.reset(mapping, request);
	}
    
    @Override
    public Class<LbpmSimulationPlan> getModelClass() {
        return LbpmSimulationPlan.class;
    }
	
	/**
	 * Shared static cache, null until getToModelPropertyMap first runs.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built once. The parent's entries are copied first, and the docCreatorId converter is
        // added after them.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
			       			 		 
	 // Registers a converter for the docCreatorId form value, with target property docCreator and
	 // class SysOrgElement.
	 toModelPropertyMap.put("docCreatorId",
		new FormConvertor_IDToModel("docCreator",
			SysOrgElement.class));
				
        }
        return toModelPropertyMap;
    }

	
}
