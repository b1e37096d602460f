/*
 * Finds org elements for a process: every node handler record, one node's elements grouped by a
 * string key, and the administrators.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.support.def.OrgNamed;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;
import java.util.Map;

/**
 * 组织架构查找
 *
 */
public interface OrgElementFinder extends OrgNamed {

    List<NodeDefinitionHandler> findAll();

    Map<String, List<SysOrgElement>> findNodeOrgElements(String nodeId);

    /**
     * 找到管理员
     *
     * @return
     */
    List<SysOrgElement> findAdmins();
}
