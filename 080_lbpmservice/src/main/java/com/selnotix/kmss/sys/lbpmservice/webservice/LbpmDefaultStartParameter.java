/*
 * Plain mutable holder of the optional start parameters; each getter returns the value last set,
 * or null if it was never set.
 */
package com.selnotix.kmss.sys.lbpmservice.webservice;

import java.util.List;

public class LbpmDefaultStartParameter implements LbpmStartParameter {
	
	private String drafterId;
	
	private String auditNode;
	
	private String docStatus;
	
	private String futureNodeId;
	
	/**
	 * LbpmParameterInitializer reads each entry as nodeId:handlerIds, with the handler ids
	 * separated by commas or semicolons. A null or empty list leaves the flow content unchanged.
	 */
	private List<String> changeNodeHandlers;

	@Override
	public List<String> getChangeNodeHandlers() {
		return changeNodeHandlers;
	}

	public void setChangeNodeHandlers(List<String> changeNodeHandlers) {
		this.changeNodeHandlers = changeNodeHandlers;
	}

	@Override
	public String getDrafterId() {
		return drafterId;
	}

	public void setDrafterId(String drafterId) {
		this.drafterId = drafterId;
	}

	@Override
	public String getFutureNodeId() {
		return futureNodeId;
	}

	public void setFutureNodeId(String futureNodeId) {
		this.futureNodeId = futureNodeId;
	}

	@Override
	public String getAuditNode() {
		return auditNode;
	}

	public void setAuditNode(String auditNode) {
		this.auditNode = auditNode;
	}

	@Override
	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
}
