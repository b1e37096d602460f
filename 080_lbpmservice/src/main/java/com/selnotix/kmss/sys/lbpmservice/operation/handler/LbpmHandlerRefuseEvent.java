package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

import net.sf.json.JSONObject;

/**
 * 处理人驳回
 */
public class LbpmHandlerRefuseEvent extends AbstractManualOperationEvent {
	
	private String jumpToNodeId;
	
	private Boolean refusePassedToThisNode;
	
	private Boolean refusePassedToThisNodeOnNode;
	
	private String isRecoverPassedSubprocess;

	/**
	 * The target and both refuse flags arrive already resolved from the caller. Only
	 * isRecoverPassedSubprocess is read here from the raw parameter JSON.
	 */
	public LbpmHandlerRefuseEvent(OperationParameters parameters, String jumpToNodeId,
			Boolean refusePassedToThisNode, Boolean refusePassedToThisNodeOnNode) {
		super(parameters);
		this.jumpToNodeId = jumpToNodeId;
		this.refusePassedToThisNode = refusePassedToThisNode;
		this.refusePassedToThisNodeOnNode = refusePassedToThisNodeOnNode;
		// Stored as the text "true" or "false", or null when the key is missing, so null means the
		// caller did not set it.
		Boolean isrecover = getParamValue(JSONObject.fromObject(parameters.getParameter()), "isRecoverPassedSubprocess", Boolean.class);
		isRecoverPassedSubprocess = isrecover == null ? null : isrecover.toString();
	}
	
	public String getJumpToNodeId() {
		return jumpToNodeId;
	}
	
	public Boolean getRefusePassedToThisNode() {
		return refusePassedToThisNode;
	}
	
	public Boolean getRefusePassedToThisNodeOnNode() {
		return refusePassedToThisNodeOnNode;
	}

	public String getIsRecoverPassedSubprocess() {
		return isRecoverPassedSubprocess;
	}
	
}
