/*
 * Answers a data request for one stored parameter of a process instance, reading processId and
 * paramName from the request. getDataJSON loads the process, builds a fresh ProcessParameters for
 * it, and returns a JSON object that maps the parameter name to its first stored value, or to an
 * empty string when there is none. getDataList wraps that object in a one-entry list under the key
 * param. The access manager must be injected through the setter before either call.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class ProcessParameterAccessService implements IJSONDataBean,
        IXMLDataBean {
    private AccessManager accessManager;

    @Override
    public JSON getDataJSON(RequestContext requestInfo) throws Exception {
        JSONObject jsono = new JSONObject();
        String fdModelId = requestInfo.getParameter("processId");
        String paramName = requestInfo.getParameter("paramName");
        LbpmProcess process = accessManager.get(LbpmProcess.class,
                fdModelId);
        ProcessParameters processParameters = new ProcessParameters(
                accessManager, process);
        List<String> params = processParameters
                .getInstanceParamValues(process, paramName);
        // Only the first value is returned, even when the parameter holds several.
        if (params.isEmpty()) {
            jsono.put(paramName, "");
        } else {
            jsono.put(paramName, params.get(0));
        }
        return jsono;
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("param", this.getDataJSON(requestInfo));
        list.add(map);
        return list;
    }

}
