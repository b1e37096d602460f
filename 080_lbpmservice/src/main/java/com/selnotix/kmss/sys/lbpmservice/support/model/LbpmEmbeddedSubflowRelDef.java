/*
 * Records which sub-flow template, held in fdRefId, is referenced from a given node of a process
 * definition under a process template. All four references are plain string IDs rather than linked
 * objects.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 内嵌子流程关联关系
 */
public class LbpmEmbeddedSubflowRelDef extends BaseModel {

	private static final long serialVersionUID = 1L;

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

	public String getFdRefId() {
		return fdRefId;
	}

	public void setFdRefId(String fdRefId) {
		this.fdRefId = fdRefId;
	}

	/**
	 * 流程模板ID
	 */
	private String fdProcessTemplateId;

	/**
	 * 发起流程节点
	 */
	private String fdNodeId;

	/**
	 * 发起流程定义ID
	 */
	private String fdProcessDefinitionId;

	/**
	 * 子流程模板ID
	 */
	private String fdRefId;

	@Override
	public Class<?> getFormClass() {
		// Returns null, so this model declares no form class.
		return null;
	}

}
