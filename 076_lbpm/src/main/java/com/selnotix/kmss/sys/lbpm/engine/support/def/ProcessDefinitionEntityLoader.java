/*
 * Exposes the persisted process definition entity behind a loader, which ProcessDefinitionInfoImp
 * checks for.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;

public interface ProcessDefinitionEntityLoader {
			
	/**
	 * @return the processEntity
	 */
	public LbpmProcessDefinition getDefinitionEntity() ;
}
