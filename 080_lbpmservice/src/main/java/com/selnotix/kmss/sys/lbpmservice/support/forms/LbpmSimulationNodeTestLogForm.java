/*
 * Holds the data of one simulation node test log entry as a web form and pairs it with the
 * LbpmSimulationNodeTestLog model. Every property is a String with a plain getter and setter, so
 * IDs, dates and flags are kept as text here. reset clears each field before handing over to the
 * parent's reset. getToModelPropertyMap builds the form-to-model mapping once and then shares it
 * with every instance; it adds no converters of its own, so only the parent's entries take part.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmSimulationNodeTestLogForm extends ExtendForm {
	
	private String fdLogId;
    public String getFdLogId() {
        return this.fdLogId;
    }
    public void setFdLogId(String fdLogId) {
        this.fdLogId = fdLogId;
    }
	
	private String fdApprovalStatus;
    public String getFdApprovalStatus() {
        return this.fdApprovalStatus;
    }
    public void setFdApprovalStatus(String fdApprovalStatus) {
        this.fdApprovalStatus = fdApprovalStatus;
    }
	
	private String fdNodeId;
    public String getFdNodeId() {
        return this.fdNodeId;
    }
    public void setFdNodeId(String fdNodeId) {
        this.fdNodeId = fdNodeId;
    }
	
	private String fdNodeName;
    public String getFdNodeName() {
        return this.fdNodeName;
    }
    public void setFdNodeName(String fdNodeName) {
        this.fdNodeName = fdNodeName;
    }
	
	private String fdNodeType;
    public String getFdNodeType() {
        return this.fdNodeType;
    }
    public void setFdNodeType(String fdNodeType) {
        this.fdNodeType = fdNodeType;
    }
	
	private String fdHandlerName;
    public String getFdHandlerName() {
        return this.fdHandlerName;
    }
    public void setFdHandlerName(String fdHandlerName) {
        this.fdHandlerName = fdHandlerName;
    }
	
	/**
	 * fdHandlerNames is stored apart from fdHandlerName, and nothing in this form keeps the two in
	 * step.
	 */
	private String fdHandlerNames;
    public String getFdHandlerNames() {
        return this.fdHandlerNames;
    }
    public void setFdHandlerNames(String fdHandlerNames) {
        this.fdHandlerNames = fdHandlerNames;
    }
	
	private String fdLogMessage;
    public String getFdLogMessage() {
        return this.fdLogMessage;
    }
    public void setFdLogMessage(String fdLogMessage) {
        this.fdLogMessage = fdLogMessage;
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
	
	private String fdIsWarn;
    public String getFdIsWarn() {
        return this.fdIsWarn;
    }
    public void setFdIsWarn(String fdIsWarn) {
        this.fdIsWarn = fdIsWarn;
    }
	
	
	/**
	 * Sets all twelve fields to null and then calls the parent's reset, so a reused form object
	 * carries no values from an earlier binding; a field left off this list would keep its old
	 * value.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {	
				fdLogId = null;
				fdApprovalStatus = null;
				fdNodeId = null;
				fdNodeName = null;
				fdNodeType = null;
				fdHandlerName = null;
				fdHandlerNames = null;
				fdLogMessage = null;
				fdCreatorId = null;
				fdCreateTime = null;
				fdDeleteFlag = null;
				fdIsWarn = null;
		super.reset(mapping, request);
	}
    
    /**
     * Names LbpmSimulationNodeTestLog as the model class paired with this form.
     */
    @Override
    public Class<LbpmSimulationNodeTestLog> getModelClass() {
        return LbpmSimulationNodeTestLog.class;
    }
	
	/**
	 * Static, so one map is shared by all instances of this form; it stays null until the first
	 * call to getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Only the first call creates the map and copies in the parent's entries. Later calls skip
        // this block and return the same object without asking the parent again.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
				
        }
        return toModelPropertyMap;
    }

	
}
