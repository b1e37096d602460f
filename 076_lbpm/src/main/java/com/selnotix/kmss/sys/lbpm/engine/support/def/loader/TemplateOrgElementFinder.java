/*
 * Reads the handler rows of every node and the admin handlers for one template process definition.
 * It turns the query results into NodeDefinitionHandler objects and SysOrgElement lists for
 * AbstractOrgElementFinder.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinitionHandler;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板时，读取机构元素
 * 
 *
 */
public class TemplateOrgElementFinder extends AbstractOrgElementFinder
        implements OrgElementFinder {

    private String processDefinitionId;

    public TemplateOrgElementFinder(AccessManager accessManager,
            String processDefinitionId) {
        super(accessManager);
        this.processDefinitionId = processDefinitionId;
    }

    @Override
    protected List<NodeDefinitionHandler> fetchAllDefHandlers() {
        List<NodeDefinitionHandler> result = new ArrayList<>();

        List handlers = accessManager
                .find("LbpmNodeDefinitionHandler.findAllNoLazyByDefinitionId",
                        processDefinitionId);

        // Each row is an Object array from a non-lazy query. Columns 0 and 1 go to the
        // NodeDefinitionHandler as text. Columns 2 to 4 fill a new SysOrgElement with only id,
        // name and org type, and the type is parsed from its text, so a column value of "2"
        // becomes the integer 2.
        for (int i = 0; i < handlers.size(); i++) {
            Object[] rtNodes = (Object[]) handlers.get(i);
            SysOrgElement sysOrgElement = new SysOrgElement();
            sysOrgElement.setFdId(rtNodes[2].toString());
            sysOrgElement.setFdName(rtNodes[3].toString());
            sysOrgElement.setFdOrgType(Integer.valueOf(rtNodes[4].toString()));
            result.add(new NodeDefinitionHandler(rtNodes[0].toString(),
                    rtNodes[1].toString(), sysOrgElement));
        }

        return result;
    }

    @Override
    protected List<SysOrgElement> fetchAdminDefHandlers() {
        List<SysOrgElement> result = new ArrayList<SysOrgElement>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processDefId", processDefinitionId);
        // Admins are the handlers stored under the privilegerIds attribute for this definition.
        // Each handler is added in query order, and duplicates are kept.
        params.put("attribute", "privilegerIds");
        List<LbpmNodeDefinitionHandler> handlers = accessManager.find("LbpmNodeDefinitionHandler.findByAttributeAndDefinitionId",
                params);
        for (LbpmNodeDefinitionHandler h : handlers) {
            result.add(h.getFdHandler());
        }
        return result;
    }

}
