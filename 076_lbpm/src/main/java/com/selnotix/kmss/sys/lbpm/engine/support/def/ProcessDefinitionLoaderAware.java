/*
 * Lets an object be handed, and asked back for, the loader it uses.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

public interface ProcessDefinitionLoaderAware {
	
	public void setProcessDefinitionLoader(ProcessDefinitionLoader loader);
	
	public ProcessDefinitionLoader getProcessDefinitionLoader();
}
