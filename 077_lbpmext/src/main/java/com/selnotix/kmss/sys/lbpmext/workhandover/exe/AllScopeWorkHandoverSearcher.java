/*
 * Finds the ids of processes and templates that reference a given person, using the same person
 * conditions as the bulk updates in AllScopeWorkHandoverItem. searchHandoverProcessIds runs six
 * queries and merges their id lists into one set. searchHandoverTemplateIds returns the list from
 * its single query unchanged.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 范围搜索者，处理所有模板业务
 *
 */
public class AllScopeWorkHandoverSearcher implements ScopesWorkHandoverSearcher {

	private AccessManager accessManager;

	/**
	 * Holds only fromPersonnel, the one name that every query here binds.
	 */
	private Map<String, SysOrgElement> values = new HashMap<String,SysOrgElement>(1);

	/**
	 * 构建搜索者 这里是只考虑fdHandler类型为人员的情况
	 *
	 * @param accessManager
	 * @param fromPerson
	 */
	public AllScopeWorkHandoverSearcher(AccessManager accessManager, SysOrgElement fromPerson) {
		this.accessManager = accessManager;
		values.put("fromPersonnel", fromPerson);
	}

	/**
	 * 返回需要移交的ProcessIds
	 */
	@Override
  public Collection<String> searchHandoverProcessIds() {
		// A HashSet drops ids that several queries return. The distinct in each query removes
		// duplicates only within that query.
		Collection<String> processIds = new HashSet<String>();
		List<String> ids = null;

		//流程实例
		String hql = "select handler.fdId from LbpmProcess handler "
                   + "where handler.fdCreator = :fromPersonnel "
                   + "and handler.fdStatus <> '30'";
		// Uses the same status '30' exclusion as the creator update, so the ids reported match the
		// processes that update changes.
		ids = accessManager.findValue(hql, values);
		processIds.addAll(ids);

		//流程库/处理人
		hql = "select distinct(handler.fdProcess.fdId) from LbpmRtNodeHandlersDefine handler where handler.fdHandler = :fromPersonnel";
		ids = accessManager.findValue(hql, values);
		processIds.addAll(ids);

		//处理记录
		hql = "select distinct(handler.fdProcessId) from LbpmExpecterLog handler where handler.fdHandler = :fromPersonnel";
		ids = accessManager.findValue(hql, values);
		processIds.addAll(ids);

		//待办
		hql = "select distinct(handler.fdProcess.fdId) from LbpmWorkitem handler "
				+ "where (handler.fdHandler = :fromPersonnel or handler.fdExpecter = :fromPersonnel)";
		ids = accessManager.findValue(hql, values);
		processIds.addAll(ids);

		//临时身份
		hql = "select distinct(handler.fdProcessId) from LbpmTempOrg handler where handler.fdOrg = :fromPersonnel";
		ids = accessManager.findValue(hql, values);
		processIds.addAll(ids);

		//流程代理
		hql = "select distinct(handler.fdProcess.fdId) from LbpmWorkingproxy handler where handler.fdByproxy = :fromPersonnel";
		ids = accessManager.findValue(hql, values);
		processIds.addAll(ids);

		// If no query matches, the result is an empty set rather than null.
		return processIds;
	}

	/**
	 * 返回需要移交的TemplateIds
	 */
	@Override
  public Collection<String> searchHandoverTemplateIds() {
		// Template ids come from process definitions whose default handler is the person, which is
		// the table doHandoverProcessDefinition rewrites.
		String hql = "select distinct(handler.fdProcess.fdTemplateId) from LbpmNodeDefinitionHandler handler where handler.fdHandler = :fromPersonnel";
		return accessManager.findValue(hql, values);
	}

}
