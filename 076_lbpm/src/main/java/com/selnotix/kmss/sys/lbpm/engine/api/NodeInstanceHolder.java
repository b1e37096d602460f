/*
 * Wraps a running NodeInstance and links it back to its process holder, its node definition holder
 * and the workitem holders handling it.
 */
package com.selnotix.kmss.sys.lbpm.engine.api;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;

import java.util.List;

public interface NodeInstanceHolder {

	public NodeInstance getNodeInstance();
	
	public ProcessHolder getProcessInstanceInfo();
	
	public NodeDefinitionHolder getNodeDefinitionInfo();
	
	public List<? extends WorkitemHolder> getHandlerWrokitemInfos();
	
    public boolean isReviewHandler();
	
	public boolean isSuspended();
}
