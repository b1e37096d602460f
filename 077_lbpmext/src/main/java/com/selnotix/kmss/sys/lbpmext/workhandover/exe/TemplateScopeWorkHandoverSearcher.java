/*
 * Finds the process instance ids and template ids that a person is involved in, limited to a given
 * list of template ids. The constructor stores the template ids and the person in one parameter
 * map that every query binds. Process ids come from six queries, whose results are merged into a
 * set. They cover the creator of a process not in status '30', runtime node handlers, expecter
 * logs, workitem handlers or expecters, temp org entries and working proxies. Each query reaches
 * the template by joining LbpmProcessDefinition on the process's fdTemplateId.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TemplateScopeWorkHandoverSearcher implements
		ScopesWorkHandoverSearcher {

	private AccessManager accessManager;
	/**
	 * The keys templateIds and fromPersonnel must match the named parameters used by every query
	 * in this class.
	 */
	private Map<String, Object> templateIdsValues = new HashMap<String, Object>(2);

	public TemplateScopeWorkHandoverSearcher(AccessManager accessManager,
			List<String> templateIds, SysOrgElement fromPerson) {
		this.accessManager = accessManager;
		templateIdsValues.put("templateIds", templateIds);
		templateIdsValues.put("fromPersonnel", fromPerson);
	}

	/**
	 * 根据模板ID、和转交人，取出需要转交的流程实例
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
    public Collection<String> searchHandoverProcessIds() {
		// Ids returned by more than one of the six queries collapse into one entry in this set.
		Collection<String> processIds = new HashSet<String>();
		String hql = "select handler.fdId from LbpmProcess handler, LbpmProcessDefinition d where handler.fdCreator = :fromPersonnel and handler.fdStatus <> '30' and handler.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds)";
		List<String> ids = accessManager.findValue(hql, templateIdsValues);
		processIds.addAll(ids);

		hql = "select distinct(handler.fdProcess.fdId) from LbpmRtNodeHandlersDefine handler, LbpmProcessDefinition d where handler.fdHandler = :fromPersonnel and handler.fdProcess.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds)";
		ids = accessManager.findValue(hql, templateIdsValues);
		processIds.addAll(ids);

		// Expecter log rows hold a process id, not an association, so LbpmProcess is joined as
		// well, and the temp org query below does the same.
		hql = "select distinct(handler.fdProcessId) from LbpmExpecterLog handler, LbpmProcess p, LbpmProcessDefinition d where handler.fdHandler = :fromPersonnel and handler.fdProcessId = p.fdId and p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds)";
		ids = accessManager.findValue(hql, templateIdsValues);
		processIds.addAll(ids);

		hql = "select distinct(handler.fdProcess.fdId) from LbpmWorkitem handler, LbpmProcessDefinition d where (handler.fdHandler = :fromPersonnel or handler.fdExpecter = :fromPersonnel) and handler.fdProcess.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds)";
		ids = accessManager.findValue(hql, templateIdsValues);
		processIds.addAll(ids);

		hql = "select distinct(handler.fdProcessId) from LbpmTempOrg handler, LbpmProcess p, LbpmProcessDefinition d where handler.fdOrg = :fromPersonnel and handler.fdProcessId = p.fdId and p.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds)";
		ids = accessManager.findValue(hql, templateIdsValues);
		processIds.addAll(ids);

		hql = "select distinct(handler.fdProcess.fdId) from LbpmWorkingproxy handler, LbpmProcessDefinition d where handler.fdByproxy = :fromPersonnel and handler.fdProcess.fdTemplateId = d.fdId and d.fdTemplateId in (:templateIds)";
		ids = accessManager.findValue(hql, templateIdsValues);
		processIds.addAll(ids);
		return processIds;
	}

	/**
	 * 根据模板ID、转交人，取出需要转交的流程模板
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
    public Collection<String> searchHandoverTemplateIds() {
		// This query matches the definition's fdTemplateId directly against the given ids without
		// another join, so it returns a subset of those ids.
		String hql = "select distinct(handler.fdProcess.fdTemplateId) from LbpmNodeDefinitionHandler handler where handler.fdHandler = :fromPersonnel and handler.fdProcess.fdTemplateId in (:templateIds)";
		return accessManager.findValue(hql, templateIdsValues);
	}
}
