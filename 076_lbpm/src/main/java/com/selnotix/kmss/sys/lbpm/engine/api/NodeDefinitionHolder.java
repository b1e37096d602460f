/*
 * Read-only accessor that exposes the NodeDefinition it wraps.
 */
package com.selnotix.kmss.sys.lbpm.engine.api;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;

public interface NodeDefinitionHolder {
	
	public NodeDefinition getDefinition();
	
}
