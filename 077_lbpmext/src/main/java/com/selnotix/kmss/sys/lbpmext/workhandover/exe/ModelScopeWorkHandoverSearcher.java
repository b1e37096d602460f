/*
 * Finds the process instances and process templates that a person is tied to within a set of model
 * names, so that they can be handed over. The constructor builds two fixed parameter maps, and the
 * search methods only read them. One map binds the model names and the other binds the template
 * model names, and both bind the same person. searchHandoverProcessIds runs six HQL queries and
 * merges the ids they return. searchHandoverTemplateIds runs a single query over node definition
 * handlers.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ModelScopeWorkHandoverSearcher implements
		ScopesWorkHandoverSearcher {

	private AccessManager accessManager;
	/**
	 * The keys must match the named HQL parameters. The instance queries use models and
	 * fromPersonnel, and the template query uses templates and fromPersonnel.
	 */
	private Map<String, Object> modelValues = new HashMap<String, Object>(2);
	private Map<String, Object> templateValues = new HashMap<String, Object>(2);

	public ModelScopeWorkHandoverSearcher(AccessManager accessManager,
			List<String> templateModelNames, List<String> modelNames,
			SysOrgElement fromPerson) {
		this.accessManager = accessManager;
		templateValues.put("templates", templateModelNames);
		templateValues.put("fromPersonnel", fromPerson);
		modelValues.put("models", modelNames);
		modelValues.put("fromPersonnel", fromPerson);
	}

	/**
	 * 根据模块、和转交人，取出需要转交的流程实例
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
    public Collection<String> searchHandoverProcessIds() {
		// A HashSet keeps a process once when several queries return it, for example when the
		// person is both its creator and a workitem handler. The order of ids is not kept.
		Collection<String> processIds = new HashSet<String>();
		// Status '30' is excluded only for the creator match. The other five queries take
		// processes of any status.
		String hql = "select handler.fdId from LbpmProcess handler where handler.fdCreator = :fromPersonnel and handler.fdStatus <> '30' and handler.fdModelName in (:models)";
		List<String> ids = accessManager.findValue(hql, modelValues);
		processIds.addAll(ids);

		hql = "select distinct(handler.fdProcess.fdId) from LbpmRtNodeHandlersDefine handler where handler.fdHandler = :fromPersonnel and handler.fdProcess.fdModelName in (:models)";
		ids = accessManager.findValue(hql, modelValues);
		processIds.addAll(ids);

		// LbpmExpecterLog holds a plain process id rather than an association, so LbpmProcess is
		// joined explicitly to filter by model name. The LbpmTempOrg query below does the same.
		hql = "select distinct(handler.fdProcessId) from LbpmExpecterLog handler, LbpmProcess p where handler.fdHandler = :fromPersonnel and handler.fdProcessId = p.fdId and p.fdModelName in (:models)";
		ids = accessManager.findValue(hql, modelValues);
		processIds.addAll(ids);

		hql = "select distinct(handler.fdProcess.fdId) from LbpmWorkitem handler where (handler.fdHandler = :fromPersonnel or handler.fdExpecter = :fromPersonnel) and handler.fdProcess.fdModelName in (:models)";
		ids = accessManager.findValue(hql, modelValues);
		processIds.addAll(ids);

		hql = "select distinct(handler.fdProcessId) from LbpmTempOrg handler, LbpmProcess p where handler.fdOrg = :fromPersonnel and handler.fdProcessId = p.fdId and p.fdModelName in (:models)";
		ids = accessManager.findValue(hql, modelValues);
		processIds.addAll(ids);

		hql = "select distinct(handler.fdProcess.fdId) from LbpmWorkingproxy handler where handler.fdByproxy = :fromPersonnel and handler.fdProcess.fdModelName in (:models)";
		ids = accessManager.findValue(hql, modelValues);
		processIds.addAll(ids);
		return processIds;
	}

	/**
	 * 根据模块、转交人，取出需要转交的流程模板
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
    public Collection<String> searchHandoverTemplateIds() {
		// This query filters on the template model names bound as templates, not on the model
		// names. It returns the query result as is, without collecting it into a set.
		String hql = "select distinct(handler.fdProcess.fdTemplateId) from LbpmNodeDefinitionHandler handler where handler.fdHandler = :fromPersonnel and handler.fdProcess.fdTemplateModelName in (:templates)";
		return accessManager.findValue(hql, templateValues);
	}
}
