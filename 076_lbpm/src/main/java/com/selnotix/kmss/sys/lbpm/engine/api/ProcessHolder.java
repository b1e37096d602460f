/*
 * Wraps a running ProcessInstance together with its parameters, its definition holder and holders
 * for its current nodes, plus suspended and error flags.
 */
package com.selnotix.kmss.sys.lbpm.engine.api;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;

import java.util.List;

public interface ProcessHolder {

	public ProcessInstance getProcessInstance();
	
	public ProcessParameters getProcessParameters();

	public ProcessDefinitionHolder getProcessDefinitionInfo();
	
	public List<? extends NodeInstanceHolder> getCurrentNodeInfos();

	public boolean isSuspended();

	public boolean isError();
	
}
