/*
 * Records which dynamic sub-flow a process instance uses at a given node. All three links are
 * plain string ids.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 *
 * 动态子流程在流程实例中的使用关系
 *
 */
public class LbpmDynamicSubFlowRelIns extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdProcessId;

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

	public String getFdDynamicId() {
		return fdDynamicId;
	}

	public void setFdDynamicId(String fdDynamicId) {
		this.fdDynamicId = fdDynamicId;
	}

	private String fdNodeId;

	private String fdDynamicId;

	@Override
	public Class<?> getFormClass() {

		// No form class is bound to this model.
		return null;
	}

}
