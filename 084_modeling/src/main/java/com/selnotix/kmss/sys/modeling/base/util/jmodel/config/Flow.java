package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.MetaData;

/**
 * Flow setting of a trigger that creates a record: the flow to start and the field that names the
 * record's target.
 */
public class Flow implements Cloneable {
	private String flowId;
	private MetaData targetElement;

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public MetaData getTargetElement() {
		return targetElement;
	}

	public void setTargetElement(MetaData targetElement) {
		this.targetElement = targetElement;
	}

	/**
	 * A copy for another trigger config; the target field is shared.
	 */
	@Override
	public Flow clone() throws CloneNotSupportedException {
		return (Flow) super.clone();
	}
}
