/*
 * Returns the flows found by the flow service for the current request as JSON. The request is
 * passed straight to the service, which reads what it needs from it. The action puts the result
 * into the "lui-source" attribute and forwards to that view. When the lookup throws, it stores a
 * minimal object whose status is "error" instead.
 */
package com.selnotix.kmss.sys.modeling.main.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppFlowMainService;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class ModelingAppFlowMainAction extends ExtendAction {

    /**
     * Resolved from the bean container on the first call and cached here for later calls.
     */
    private IModelingAppFlowMainService modelingAppFlowMainService;

    @Override
    protected IModelingAppFlowMainService getServiceImp(HttpServletRequest request) {
        if (modelingAppFlowMainService == null) {
            modelingAppFlowMainService = (IModelingAppFlowMainService) getBean("modelingAppFlowMainService");
        }
        return modelingAppFlowMainService;
    }

    public ActionForward findFlows(ActionMapping mapping, ActionForm form,
                                   HttpServletRequest request, HttpServletResponse response) throws Exception{
        try {
            JSONObject rtn = getServiceImp(request).findFlows(request);
            request.setAttribute("lui-source", rtn);
        } catch (Exception e) {
            logger.error("findFlows error {}", e);
            // The error object is a fastjson type, while the success result is a json-lib type;
            // either is only stored as the attribute value.
            com.alibaba.fastjson.JSONObject rtn = new com.alibaba.fastjson.JSONObject();
            rtn.put("status", "error");
            request.setAttribute("lui-source", rtn);
        }
        return getActionForward("lui-source", mapping, form, request, response);
    }
}
