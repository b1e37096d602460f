/*
 * Serves a request for the operations a node type offers, grouped by role. For the nodeType
 * parameter it builds one JSON array each for drafter, handler and historyhandler, and returns
 * them as one JSON object string under the "operation" key of a single-map list. getOperJson picks
 * the filtering path: node types starting with "freeFlow" go through getOperJsonOfFreeFlow, and
 * all others use the general display and jump rules. Both paths query OperationTypeManager with
 * "*" as the second argument and resolve each name from the operation's message key.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 用以在js中获得某个节点类型下的操作
 */
public class GetOperationsByNodeService implements IXMLDataBean {

    @Override
    public List<Map<String, String>> getDataList(RequestContext requestInfo) throws Exception {
        String nodeType = requestInfo.getParameter("nodeType");
        List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
        HashMap<String, String> operation = new HashMap<>();
        JSONObject json = new JSONObject();
        json.put("drafter", getOperJson(nodeType, "drafter"));
        json.put("handler", getOperJson(nodeType, "handler"));
        json.put("historyhandler", getOperJson(nodeType, "historyhandler"));
        operation.put("operation", json.toString());
        rtnList.add(operation);
        return rtnList;
    }

    /**
     * Outside free flow, an operation is kept when it is displayable and either is not
     * handler_jump or the node is checkNode or reviewNode. For example, a displayable handler_jump
     * appears for reviewNode but not for signNode.
     */
    private JSONArray getOperJson(String nodeType, String handlerType) {
        if (nodeType.startsWith("freeFlow")) {
            return getOperJsonOfFreeFlow(nodeType, handlerType);
        } else {
            List<OperationType> operList = OperationTypeManager.getInstance().getOperationsByNode(nodeType, "*",
                    handlerType);
            JSONArray rtnJson = new JSONArray();
            for (OperationType operation : operList) {
                if (operation.getDisplay()
                        && (!"handler_jump".equals(operation.getType()) || "checkNode"
                                .equals(nodeType) || "reviewNode".equals(nodeType))) {
                    JSONObject operJson = new JSONObject();
                    operJson.put("type", operation.getType());
                    operJson.put("name", ResourceUtil.getString(operation.getMessageKey()));
                    operJson.put("isPass", operation.isPassType());
                    rtnJson.add(operJson);
                }
            }
            return rtnJson;
        }
    }

    /**
     * Only freeFlowReviewNode and freeFlowSignNode are renamed to their plain node types, and any
     * other freeFlow name is queried unchanged.
     */
    private JSONArray getOperJsonOfFreeFlow(String nodeType, String handlerType) {
        if ("freeFlowReviewNode".equals(nodeType)) {
            nodeType = "reviewNode";
        } else if ("freeFlowSignNode".equals(nodeType)) {
            nodeType = "signNode";
        }

        JSONArray rtnJson = new JSONArray();
        List<OperationType> operList = OperationTypeManager.getInstance().getOperationsByNode(nodeType, "*", handlerType);
        // Whitelist of operation types for the handler role: seven for reviewNode, handler_sign
        // alone for signNode, and none for any other node type.
        List<String> theOperList = new ArrayList<>();
        if ("reviewNode".equals(nodeType)) {
            if ("handler".equals(handlerType)) {
                theOperList.add("handler_pass");
                theOperList.add("handler_refuse");
                theOperList.add("handler_communicate");
                theOperList.add("handler_commission");
                theOperList.add("handler_abandon");
                theOperList.add("handler_jump");
                theOperList.add("handler_assign");
            }
        } else if ("signNode".equals(nodeType)) {
            if ("handler".equals(handlerType)) {
                theOperList.add("handler_sign");
            }
        }
        for (OperationType operation : operList) {
            // The whitelist applies only to the handler role, so drafter and historyhandler keep
            // every displayable operation. A handler on a node type with an empty whitelist gets
            // an empty array.
            if (!operation.getDisplay() || ("handler".equals(handlerType)
                    && !theOperList.contains(operation.getType()))) {
                continue;
            }
            JSONObject operJson = new JSONObject();
            operJson.put("type", operation.getType());
            operJson.put("name", ResourceUtil.getString(operation.getMessageKey()));
            operJson.put("isPass", operation.isPassType());
            rtnJson.add(operJson);
        }
        return rtnJson;
    }

}
