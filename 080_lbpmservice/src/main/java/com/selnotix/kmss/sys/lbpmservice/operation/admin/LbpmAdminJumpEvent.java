/*
 * Event fired by the admin jump. It carries the target node id and, as a string, the optional
 * "isRecoverPassedSubprocess" flag read from the JSON parameters.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

import net.sf.json.JSONObject;

public class LbpmAdminJumpEvent extends AbstractManualOperationEvent {

	public LbpmAdminJumpEvent(OperationParameters parameters) {
		super(parameters);
		jumpToNodeId = getParamStringValue(parameters,
				"jumpToNodeId");
		// The flag is parsed as a Boolean and stored as "true" or "false", or as null when it is
		// absent.
		Boolean isrecover = getParamValue(
				JSONObject.fromObject(parameters.getParameter()),
				"isRecoverPassedSubprocess", Boolean.class);
		this.isRecoverPassedSubprocess = isrecover == null ? null
				: isrecover.toString();
	}

	/**
	 * These fields have no initializers, so declaring them after the constructor does not reset
	 * the values it assigns.
	 */
	private String jumpToNodeId;
	private String isRecoverPassedSubprocess;

	public String getJumpToNodeId() {
		return jumpToNodeId;
	}

	/**
	 * Always false for an admin jump.
	 */
	public Boolean getRefusePassedToThisNode() {
		return false;
	}

	public String getIsRecoverPassedSubprocess() {
		return isRecoverPassedSubprocess;
	}
}
