/*
 * Engine-internal definition service that extends ProcessDefinitionService with process start and
 * end callbacks, lookups by definition id or template id, template deployment, deletion by
 * template and export of instance data.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;

import java.util.List;

public interface InternalProcessDefinitionService extends ProcessDefinitionService {

	public void onProcessStarted(ProcessInstance processInstance);
	
	public ProcessDefinitionInfo getDefinitionByDefinitionId(String definitionId);
	
	/**
	 * Returns the per-template cache object rather than a single definition; its listAll and
	 * getLast give the versions.
	 */
	public InternalProcessDefinitionInfo getDefinitionByDefinitionTemplateId(String templateId);
	
	public String deployNewDefinition(String templateId, String templateModelName, String fdKey, String defXml) ;
	
	public void deleteDefinitionByTemplateId(String templateId);
	
	public void onProcessEnded(ProcessInstance processInstance);
	
	public LbpmProcessDefinition findDefintionEntity(String definitionId);
	
	public List<Object> exportProcessInstanceData(String processInstanceId) ;
}
