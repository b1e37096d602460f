/*
 * Supplies the module tree as a list of category nodes, one for each configured flow definition
 * that has a template model name. Each node is labelled with the module's resource message and
 * takes its main model name as its value.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysLbpmMonitorModuleTreeService implements IXMLDataBean {
    @Override
    public List<Map<String, String>> getDataList(RequestContext xmlContext)
            throws Exception {

        String _current = xmlContext.getParameter("current");
        // Any non-empty current parameter yields null instead of a node list.
        if (StringUtil.isNotNull(_current)) {
            return null;
        }
        List<SysCfgFlowDef> allFlowDef = SysConfigs.getInstance()
                .getAllFlowDef();
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();

        for (int i = 0; i < allFlowDef.size(); i++) {
            SysCfgFlowDef sysCfgFlowDef = allFlowDef.get(i);
            if (!StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())) {
                Map<String, String> map = new HashMap<String, String>();
                // ResourceUtil turns the module message key into the node's display text.
                map.put("text", ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey()));
                map.put("value", sysCfgFlowDef.getModelName());
                map.put("nodeType", "CATEGORY");
                resultList.add(map);
            }
        }
        return resultList;

    }

}
