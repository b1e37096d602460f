/*
 * Returns the handlers who worked on one node of a process as id/name maps for an XML data-bean
 * request. It runs a named history-workitem query with the process and node ids taken from the
 * request.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 查询办理人数据
 */
public class LbpmHandlerTriageService implements IXMLDataBean {

    private static final Logger log = LoggerFactory.getLogger(LbpmHandlerTriageService.class);

    /**
     * Injected through the setter; it must be set before the first getDataList call.
     */
    private AccessManager accessManager;
    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }


    @Override
    public List getDataList(RequestContext xmlContext) throws Exception {
        List<Map<String,String>> rtnList = new ArrayList<>();
        String modelId = xmlContext.getParameter("modelId");
        String fdFactId = xmlContext.getParameter("fdFactId");
        Map<String, Object> params = new HashMap<>(2);
        // modelId
        params.put("fdProcessId", modelId);
        // 节点id
        params.put("nodeId", fdFactId);
        // The named query returns organization elements, and each one becomes a map of handlerId
        // and handlerName. An empty or null result gives an empty list.
        List<SysOrgElement> orgs = accessManager.findValue("LbpmHistoryWorkitem.findByProcessIdByfactNodeId",params);

        if(!CollectionUtils.isEmpty(orgs)){
            for (int i = 0; i < orgs.size(); i++) {
                Map<String,String> tempMap = new HashMap<>();
                tempMap.put("handlerId",orgs.get(i).getFdId());
                tempMap.put("handlerName",orgs.get(i).getFdName());
                rtnList.add(tempMap);
            }
            return rtnList;
        }

        return rtnList;
    }
}
