/*
 * Carries the request values for an assign action as plain strings plus one Boolean flag, and
 * names LbpmAssign as its model class. It keeps no state beyond its fields and overrides neither
 * reset nor getToModelPropertyMap, so any reset or form-to-model mapping comes from ExtendForm.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAssign;

public class LbpmAssignForm extends ExtendForm {
	/**
	 * Held as one string, not a list; this class does no splitting into individual assignees.
	 */
	private String toAssigneeIds;

	private String fdAssignOpinion;

	private String fdAssignItemId;

	/**
	 * Unlike most fields here, parentId is protected, so subclasses can read and set it directly.
	 */
	protected String parentId = null;

	private String fdModelName = null;

	private String fdModelId = null;

	private String fdFactNodeId;

	private String fdNodeId;

	/**
	 * Starts as Boolean.FALSE rather than null, so the getter yields null only if null is passed
	 * to the setter.
	 */
	protected Boolean fdIsCanAssign = Boolean.FALSE;

	private String fdAuditNoteFrom; // 意见来源

	private String fdParameter;  //扩展参数
	
	@Override
	public Class<?> getModelClass() {
		return LbpmAssign.class;
	}

	public String getToAssigneeIds() {
		return toAssigneeIds;
	}

	public void setToAssigneeIds(String toAssigneeIds) {
		this.toAssigneeIds = toAssigneeIds;
	}

	public String getFdAssignOpinion() {
		return fdAssignOpinion;
	}

	public void setFdAssignOpinion(String fdAssignOpinion) {
		this.fdAssignOpinion = fdAssignOpinion;
	}

	public String getFdAssignItemId() {
		return fdAssignItemId;
	}

	public void setFdAssignItemId(String fdAssignItemId) {
		this.fdAssignItemId = fdAssignItemId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdFactNodeId() {
		return fdFactNodeId;
	}

	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}

	public String getFdNodeId() {
		return fdNodeId;
	}

	public void setFdNodeId(String fdNodeId) {
		this.fdNodeId = fdNodeId;
	}

	public Boolean getFdIsCanAssign() {
		return fdIsCanAssign;
	}

	public void setFdIsCanAssign(Boolean fdIsCanAssign) {
		this.fdIsCanAssign = fdIsCanAssign;
	}

	public String getFdParameter() {
		return fdParameter;
	}

	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}

	public String getFdAuditNoteFrom() {
		return fdAuditNoteFrom;
	}

	public void setFdAuditNoteFrom(String fdAuditNoteFrom) {
		this.fdAuditNoteFrom = fdAuditNoteFrom;
	}

}
