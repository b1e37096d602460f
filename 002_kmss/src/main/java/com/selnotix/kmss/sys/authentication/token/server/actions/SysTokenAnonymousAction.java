/*
 * Handles an anonymous visit by token. The token request parameter is checked by the token
 * anonymous service, and the result map it returns decides between a failure forward and a
 * server-side forward to the target URL named in that map. On success, the target URL, end period
 * and visit method are stored in the session as a JSON object under tokenTemplateInfo, so code
 * reached after the forward can read them. Every failure path, including any exception, goes
 * through getActionForward, and a forward request parameter can switch it to another mapping
 * entry.
 */
package com.selnotix.kmss.sys.authentication.token.server.actions;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenAnonymousService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysTokenAnonymousAction extends BaseAction {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Cached service, looked up by bean name on the first call to getSysTokenAnonymousService and
     * reused afterwards.
     */
    private ISysTokenAnonymousService sysTokenAnonymousService;

    public ISysTokenAnonymousService getSysTokenAnonymousService(HttpServletRequest request) {
        if (sysTokenAnonymousService == null) {
            sysTokenAnonymousService = (ISysTokenAnonymousService) getBean("sysTokenAnonymousService");
        }
        return sysTokenAnonymousService;
    }

    /**
     * Returns null after a successful forward because the dispatcher has already produced the
     * response. Every other outcome returns a mapping forward.
     */
    public ActionForward visitToken(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String token = request.getParameter("token");
        if (StringUtil.isNull(token)) {
            return getActionForward("failure", mapping, form, request, response);
        }

        try {
            Map<String, Object> resultMap = getSysTokenAnonymousService(request).visitToken(token);
            // The service signals rejection by setting result to "failure". When failMsg is also
            // present, it becomes a message on the return page; otherwise the failure forward is
            // shown with no message.
            if ("failure".equals(resultMap.get("result"))) {
                if (resultMap.get("failMsg") != null) {
                    KmssMessages messages = new KmssMessages();
                    messages.addMsg(new KmssMessage("sys-authentication:token.visit.fail.msg", resultMap.get("failMsg")));
                    KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
                }
                return getActionForward("failure", mapping, form, request, response);
            }

            String targetUrl = (String) resultMap.get("targetUrl");
            HttpSession session = request.getSession();

            JSONObject tokenInfoJson = new JSONObject();
            tokenInfoJson.put("targetUrl", targetUrl);
            tokenInfoJson.put("visitEndPeriod", resultMap.get("visitEndPeriod"));
            tokenInfoJson.put("visitMethod", resultMap.get("visitMethod"));
            session.setAttribute("tokenTemplateInfo", tokenInfoJson);

            // 处理跳转
            targetUrl = targetUrl.trim();
            RequestDispatcher dispatcher = request.getRequestDispatcher(targetUrl);
            dispatcher.forward(request, response);
            return null;
        }
        catch (Exception e) {
            logger.error("visitToken error", e);
            return getActionForward("failure", mapping, form, request, response);
        }
    }

    /**
     * For example, a request carrying forward=success makes this return
     * mapping.findForward("success") even when the caller passed "failure". An absent or empty
     * parameter keeps the default name.
     */
    protected ActionForward getActionForward(String defaultForward, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String para = request.getParameter("forward");
        if (!StringUtil.isNull(para)) {
            defaultForward = para;
        }
        return mapping.findForward(defaultForward);
    }
}
