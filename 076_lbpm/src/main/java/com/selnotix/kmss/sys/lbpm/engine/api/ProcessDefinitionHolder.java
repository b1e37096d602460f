/*
 * Wraps a ProcessDefinition and looks up the NodeDefinitionHolder for a given node id.
 */
package com.selnotix.kmss.sys.lbpm.engine.api;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;

public interface ProcessDefinitionHolder {
	
	public ProcessDefinition getDefinition();
	
	public NodeDefinitionHolder getNodeInfo(String nodeId);
}
