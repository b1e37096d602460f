/*
 * An action that saves timeout strategies. getServiceImp lazily looks up and caches the strategy
 * service, getActionForward lets a "forward" parameter choose the view, and saveTimeoutStrategy
 * hands the whole request to the service's save and writes a JSON reply directly.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.action;

import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutoTimeoutStrategyService;
import com.selnotix.kmss.sys.modeling.base.formlog.action.ModelingFieldMappingDataAction;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 超时策略设置
 */
public class ModelingAutoTimeoutStrategyAction extends ModelingFieldMappingDataAction {

    protected IModelingAutoTimeoutStrategyService iModelingAutoTimeoutStrategyService;

    @Override
    public IModelingAutoTimeoutStrategyService getServiceImp(HttpServletRequest request) {
        // The bean is looked up on the first call only; later calls reuse the cached reference.
        if (iModelingAutoTimeoutStrategyService == null) {
            iModelingAutoTimeoutStrategyService = (IModelingAutoTimeoutStrategyService) getBean("modelingAutoTimeoutStrategyService");
        }
        return iModelingAutoTimeoutStrategyService;
    }

    @Override
    protected ActionForward getActionForward(String forward, ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        // A non-empty "forward" parameter overrides the forward name, so forward=list resolves
        // mapping.findForward("list") whatever the caller passed.
        String para = request.getParameter("forward");
        if (!StringUtil.isNull(para)) {
            forward = para;
        }
        return mapping.findForward(forward);
    }

    public ActionForward saveTimeoutStrategy(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws IOException {
        KmssMessages messages = new KmssMessages();
        response.setCharacterEncoding("UTF-8");
        String type = request.getParameter("type");
        JSONObject json = new JSONObject();
        // A missing or empty type returns the JSON {"status":"403"} without changing the HTTP
        // status or calling the service.
        if (StringUtil.isNull(type)) {
            json.put("status", "403");
            response.getWriter().write(json.toString());
            return null;
        }
        try {
            IModelingAutoTimeoutStrategyService modelingAutoTimeoutStrategyService = getServiceImp(request);
            // The service reads everything it needs from the request; on success the untouched
            // JSON object is written, so the body is "{}".
            modelingAutoTimeoutStrategyService.save(request);
            response.getWriter().write(json.toString());
        } catch (NoRecordException e) {
            // NoRecordException is caught before the general Exception, so a missing record
            // answers 404 rather than 500.
            messages.addError(new KmssMessage("global.message", "该视图不存在"), e);
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        } catch (Exception e) {
            messages.addError(e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        // Always returns null because any reply is written straight to the response. On an
        // exception the HTTP status reports the failure.
        return null;
    }

}
