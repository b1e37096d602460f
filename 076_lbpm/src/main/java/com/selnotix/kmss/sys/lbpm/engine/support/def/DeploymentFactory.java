/*
 * Static factory that builds the deployment object for an edit to a process instance or for a new
 * template definition, passing in the service's AccessManager.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionModifyParameter;
import com.selnotix.kmss.sys.lbpm.engine.support.def.deployment.InstanceModifyDeployment;
import com.selnotix.kmss.sys.lbpm.engine.support.def.deployment.TemplateNewDeployment;
import com.selnotix.kmss.sys.lbpm.engine.support.def.loader.SeparateProcessDefinitionLoader;

public abstract class DeploymentFactory {
	
	static Deployment<Void> newInstanceDeployment(ProcessDefinitionServiceImp service, 
			LbpmProcess process, ProcessDefinitionModifyParameter parameter) {
		Deployment<Void> instanceDeployment = null;
		AccessManager accessManager = service.getAccessManager();
		// The load type must be set, because shortValue on a null Short throws. Only types 2 and 3
		// get a deployment; any other value returns null, which callers must handle.
		short type = process.getFdLoadType().shortValue();
		if(type == 3 || type == 2) {
			// The instance's loader is cast to SeparateProcessDefinitionLoader, so any other
			// loader class throws ClassCastException here.
			instanceDeployment = new InstanceModifyDeployment(accessManager, process, parameter, 
					(SeparateProcessDefinitionLoader) service.getLoaderFromProcessInstance(process));
		}
		return instanceDeployment;
	}
	
	
	/**
	 * Unlike the instance case, this always returns a TemplateNewDeployment.
	 */
	static Deployment<String> newTemplateDeployment(ProcessDefinitionServiceImp service, 
			String templateId, String templateModelName, String fdKey, String defXml) {
		Deployment<String> templateDeployment = null;
		AccessManager accessManager = service.getAccessManager();
		templateDeployment = new TemplateNewDeployment(accessManager, templateId, templateModelName, fdKey, defXml);
		return templateDeployment;
	}
}
