/*
 * Supplies the handler data of one process instance to the abstract finder. fetchAllDefHandlers
 * turns the rows of a named query into NodeDefinitionHandler records, each holding a minimal org
 * element. fetchAdminDefHandlers collects only the handlers stored under the privilegerIds
 * attribute. Both queries are keyed by the instance's id.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取流程实例中的用户及组织查找
 *
 */
public class InstanceOrgElementFinder extends AbstractOrgElementFinder implements OrgElementFinder {
    private LbpmProcess processInstance;

    public InstanceOrgElementFinder(AccessManager accessManager, LbpmProcess processInstance) {
        super(accessManager);
        this.processInstance = processInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<NodeDefinitionHandler> fetchAllDefHandlers() {
        List<NodeDefinitionHandler> result = new ArrayList<NodeDefinitionHandler>();
        // Each row is read by position: 0 is the attribute, 1 the node fact id, and 2 to 4 the
        // handler's id, name and org type. The query's select order must match, a null column
        // fails in toString, and a non-numeric type fails in Integer.valueOf.
        List<Object[]> handlers = accessManager
                .findValue(
                        "LbpmRtNodeHandlersDefine.findAllNoLazyByProcessId",
                        processInstance.getFdId());
        for (int i = 0; i < handlers.size(); i++) {
            Object[] rtNodes = handlers.get(i);
            // A detached element with only id, name and org type set is built from the row, so no
            // entity is loaded per handler.
            SysOrgElement sysOrgElement = new SysOrgElement();

            sysOrgElement.setFdId(rtNodes[2].toString());
            sysOrgElement.setFdName(rtNodes[3].toString());
            sysOrgElement.setFdOrgType(Integer.valueOf(rtNodes[4].toString()));

            result.add(new NodeDefinitionHandler(rtNodes[0].toString(),
                    rtNodes[1].toString(),
                    sysOrgElement));
        }

        return result;
    }

    @Override
    protected List<SysOrgElement> fetchAdminDefHandlers() {
        List<SysOrgElement> result = new ArrayList<SysOrgElement>();
        Map<String, Object> params = new HashMap<String, Object>();
        // Filtering on the privilegerIds attribute limits the result to admin handlers, which are
        // returned in query order.
        params.put("processId", processInstance.getFdId());
        params.put("attribute", "privilegerIds");
        List<LbpmRtNodeHandlersDefine> handlers = accessManager
                .find("LbpmRtNodeHandlersDefine.findByAttributeAndProcessId",
                        params);
        for (LbpmRtNodeHandlersDefine h : handlers) {
            result.add(h.getFdHandler());
        }
        return result;
    }

}
