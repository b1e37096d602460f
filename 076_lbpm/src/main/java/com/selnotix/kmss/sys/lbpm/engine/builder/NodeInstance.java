/*
 * A TaskInstance that also exposes getFdFactNodeId.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

public interface NodeInstance extends TaskInstance {
		
	public String getFdFactNodeId();
	
}
