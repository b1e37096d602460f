/*
 * Serves a request for the operations configured under one operation definition. It reads the fdId
 * parameter, loads the matching LbpmOperMain through the injected ILbpmOperMainService, and turns
 * each of its operations into a JSON object. The result is a list holding a single map whose
 * "operation" entry is the JSON array as a string.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperMain;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmOperations;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 用以在js中获得某个流程定义下的操作
 */
public class GetOperationsByDefinitionService implements IXMLDataBean {

    /**
     * Injected through the setter below, and getOperJson needs it set before any request arrives.
     */
    private ILbpmOperMainService lbpmOperMainService;

    @Override
    public List<?> getDataList(RequestContext requestInfo) throws Exception {
        String fdId = requestInfo.getParameter("fdId");
        List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
        HashMap<String, String> operation = new HashMap<>();
        // The whole array travels as one string under one key, so callers read the first and only
        // element of the list.
        operation.put("operation", getOperJson(fdId));
        rtnList.add(operation);
        return rtnList;
    }

    private String getOperJson(String fdId) throws Exception {
        JSONArray jsonArray = new JSONArray();
        LbpmOperMain lbpmOperMain = (LbpmOperMain) lbpmOperMainService
                .findByPrimaryKey(fdId);
        for (LbpmOperations operation : lbpmOperMain.getFdOperations()) {
            JSONObject operationJson = new JSONObject();
            operationJson.put("type", operation.getFdOperType());
            operationJson.put("name", operation.getFdOperName());
            operationJson.put("handlerType", operation.getFdHandlerType());
            // langs is added only when the language JSON is non-empty, so clients must treat the
            // field as optional.
            if (StringUtil.isNotNull(operation.getFdLangJson())) {
                operationJson.put("langs", operation.getFdLangJson());
            }
            jsonArray.add(operationJson);
        }
        return jsonArray.toString();
    }

    public void setLbpmOperMainService(ILbpmOperMainService lbpmOperMainService) {
        this.lbpmOperMainService = lbpmOperMainService;
    }
}
