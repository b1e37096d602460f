/*
 * Holds a process definition holder and a process template model, both set once in the constructor
 * and read only through getters, since there are no setters.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.api.ProcessDefinitionHolder;

public class StartEventContext {
	
	public StartEventContext(ProcessDefinitionHolder definitionHolder, IBaseModel processTemplate) {
		this.definitionHolder = definitionHolder;
		this.processTemplate = processTemplate;
	}
	private ProcessDefinitionHolder definitionHolder;
	private IBaseModel processTemplate;
	
	public ProcessDefinitionHolder getDefinitionHolder() {
		return definitionHolder;
	}
	public IBaseModel getProcessTemplate() {
		return processTemplate;
	}
}
