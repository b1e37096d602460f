/*
 * Caches a process definition's handler records and answers lookups from them: all handlers, the
 * admin handlers, and one node's handlers grouped by attribute. Subclasses supply the two fetches,
 * and each result is fetched at most once per instance and then kept.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个类实现了部分方法
 */
public abstract class AbstractOrgElementFinder implements
		OrgElementFinder {

	protected AccessManager accessManager;

	protected List<NodeDefinitionHandler> allDefHandlers;

	protected List<SysOrgElement> adminHandlers;

	public AbstractOrgElementFinder(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public List<NodeDefinitionHandler> findAll() {
		if (allDefHandlers == null) {
			allDefHandlers = fetchAllDefHandlers();
		}
		return allDefHandlers;
	}

	/**
	 * If all handlers are already loaded, admins are taken from those with the privilegerIds
	 * attribute; otherwise only the separate admin fetch runs. Either result is cached.
	 */
	public List<SysOrgElement> findAdmins() {
		if (adminHandlers == null) {
			if (allDefHandlers != null) {
				adminHandlers = new ArrayList<SysOrgElement>();
				for (NodeDefinitionHandler defHandler : allDefHandlers) {
					if ("privilegerIds".equals(defHandler.getFdAttribute())) {
						adminHandlers.add(defHandler.getFdHandler());
					}
				}
			} else {
				adminHandlers = fetchAdminDefHandlers();
			}
		}
		return adminHandlers;
	}

	/**
	 * Loads all handlers if needed. For a node with handlers A and B under attribute x and C under
	 * y, the result is {x=[A,B], y=[C]}; a node with none gives an empty map. nodeId must not be
	 * null, since equals is called on it.
	 */
	public Map<String, List<SysOrgElement>> findNodeOrgElements(String nodeId) {
		Map<String, List<SysOrgElement>> elements = new HashMap<String, List<SysOrgElement>>();
		for (NodeDefinitionHandler handlerInfo : findAll()) {
			if (nodeId.equals(handlerInfo.getFdNodeFactId())) {
				String key = handlerInfo.getFdAttribute();
				List<SysOrgElement> els = elements.get(key);
				if (els == null) {
					els = new ArrayList<SysOrgElement>();
					elements.put(key, els);
				}
				els.add(handlerInfo.getFdHandler());
			}
		}
		return elements;
	}

	/**
	 * 获取所有的节点定义处理信息（流程定义处理信息和节点定义处理信息绑定在一起）
	 */
	abstract protected List<NodeDefinitionHandler> fetchAllDefHandlers();

	/**
	 * 获取流程定义的管理员信息
	 */
	abstract protected List<SysOrgElement> fetchAdminDefHandlers();
}
