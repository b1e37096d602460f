/*
 * Records which dynamic sub-flow may be used at which node of a process template or process
 * definition. Every link is a plain string id rather than an object reference, so nothing here is
 * loaded or checked.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 *
 * 动态子流程的可使用关系
 *
 */
public class LbpmDynamicSubFlowRelDef extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds only an id, so a deleted template is not detected through this field.
	 */
	private String fdProcessTemplateId;

	private String fdNodeId;

	public String getFdProcessTemplateId() {
		return fdProcessTemplateId;
	}

	public void setFdProcessTemplateId(String fdProcessTemplateId) {
		this.fdProcessTemplateId = fdProcessTemplateId;
	}

	public String getFdNodeId() {
		return fdNodeId;
	}

	public void setFdNodeId(String fdNodeId) {
		this.fdNodeId = fdNodeId;
	}

	public String getFdProcessDefinitionId() {
		return fdProcessDefinitionId;
	}

	public void setFdProcessDefinitionId(String fdProcessDefinitionId) {
		this.fdProcessDefinitionId = fdProcessDefinitionId;
	}

	public String getFdDynamicId() {
		return fdDynamicId;
	}

	public void setFdDynamicId(String fdDynamicId) {
		this.fdDynamicId = fdDynamicId;
	}

	private String fdProcessDefinitionId;

	private String fdDynamicId;

	@Override
	public Class<?> getFormClass() {

		// No form class is bound to this model.
		return null;
	}

}
