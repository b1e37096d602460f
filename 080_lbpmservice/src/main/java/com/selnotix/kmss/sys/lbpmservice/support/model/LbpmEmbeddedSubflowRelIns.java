/*
 * Records, at run time, which sub-flow instance (fdEmbedId) was started from a node of an
 * originating process instance, together with the sub-flow template ID. Every reference is kept as
 * a plain string ID.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;

public class LbpmEmbeddedSubflowRelIns extends BaseModel {

	private static final long serialVersionUID = 1L;

	public String getFdEmbedId() {
		return fdEmbedId;
	}

	public void setFdEmbedId(String fdEmbedId) {
		this.fdEmbedId = fdEmbedId;
	}

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	public String getFdNodeId() {
		return fdNodeId;
	}

	public void setFdNodeId(String fdNodeId) {
		this.fdNodeId = fdNodeId;
	}

	public String getFdRefId() {
		return fdRefId;
	}

	public void setFdRefId(String fdRefId) {
		this.fdRefId = fdRefId;
	}

	/**
	 * 子流程实例ID
	 */
	private String fdEmbedId;

	/**
	 * 发起流程实例ID
	 */
	private String fdProcessId;

	/**
	 * 发起节点ID
	 */
	private String fdNodeId;

	/**
	 * 子流程模板ID
	 */
	private String fdRefId;

	@Override
	public Class<?> getFormClass() {
		// Returns null, so no form class is declared for this record.
		return null;
	}

}
