/*
 * Wraps another NodeInstance and forwards each interface method to it, so reads and the status and
 * parameter setters all act on the wrapped instance. On top of that it adds a scratch map that
 * belongs to the wrapper alone, made on first request. Events elsewhere in this workflow package
 * carry this wrapper rather than the raw node.
 */
package com.selnotix.kmss.sys.workflow.engine.spi.model;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;

import java.util.HashMap;
import java.util.Map;

public class SysWfNode implements NodeInstance {

	private final NodeInstance instance;

	/**
	 * No null check is made; a null instance makes every forwarding method throw
	 * NullPointerException.
	 */
	public SysWfNode(NodeInstance instance) {
		this.instance = instance;
	}

	@Override
	public NodeInstance getFdNode() {
		return instance.getFdNode();
	}

	@Override
	public ProcessInstance getFdProcess() {
		return instance.getFdProcess();
	}

	@Override
	public String getFdActivityId() {
		return instance.getFdActivityId();
	}

	@Override
	public String getFdActivityType() {
		return instance.getFdActivityType();
	}

	@Override
	public String getFdId() {
		return instance.getFdId();
	}

	@Override
	public String getFdProcessInstanceId() {
		return instance.getFdProcessInstanceId();
	}

	@Override
	public String getFdStatus() {
		return instance.getFdStatus();
	}

	@Override
	public void setFdStatus(String status) {
		instance.setFdStatus(status);
	}

	@Override
	public String getFdFactNodeId() {
		return instance.getFdFactNodeId();
	}

	@Override
	public String getFdParameter() {
		return instance.getFdParameter();
	}

	@Override
	public void setFdParameter(String parameter) {
		instance.setFdParameter(parameter);

	}

	/**
	 * 临时数据，首次访问时创建，不参与序列化
	 */
	private transient Map<String, Object> tempData = null;

	/**
	 * Every call after the first returns the same map, so entries one caller puts are visible to
	 * later callers of this wrapper.
	 */
	public final Map<String, Object> getTempData() {
		if (tempData == null) {
			tempData = new HashMap<String, Object>();
		}
		return tempData;
	}

}
