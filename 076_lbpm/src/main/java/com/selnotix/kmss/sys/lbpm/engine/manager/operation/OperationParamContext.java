/*
 * Bundles the task, process instance info and request context passed to parameter accessors.
 * Process instance and definition are read through processInstanceInfo on each call, and request
 * parameters through requestContext, so both must be non-null for those getters.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;

public class OperationParamContext {
	private TaskInstance task;
	private ProcessInstanceInfo processInstanceInfo;
	private RequestContext requestContext;

	public OperationParamContext(TaskInstance task,
			ProcessInstanceInfo processInstanceInfo, RequestContext requestContext) {
		this.task = task;
		this.processInstanceInfo = processInstanceInfo;
		this.requestContext = requestContext;
	}

	public TaskInstance getTask() {
		return task;
	}

	public ProcessInstance getProcessInstance() {
		return processInstanceInfo.getProcessInstance();
	}

	/**
	 * Reads the definition through the process definition info on each call; nothing is cached.
	 */
	public ProcessDefinition getProcessDefinition() {
		return processInstanceInfo.getProcessDefinitionInfo().getDefinition();
	}

	public ProcessInstanceInfo getProcessInstanceInfo() {
		return processInstanceInfo;
	}
	
	public String getParameter(String key){
		return requestContext.getParameter(key);
	}
	
	public RequestContext getRequestContext(){
		return this.requestContext;
	}
}
