/*
 * Decides whether a request may use an externally enabled query form. It takes the model id from
 * fdAppModelId, or from fdModelId when that is empty, and asks the modelingExternalQueryService
 * bean whether external query is enabled for that id. Before it denies access for a missing id or
 * a disabled form, it drops tokenTemplateInfo from the session.
 */
package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalQueryService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SysModelingExternalQueryValidator implements IAuthenticationValidator {

    @Override
    public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
        if (validatorContext == null || validatorContext.getRequest() == null) {
            return false;
        }

        HttpServletRequest request = validatorContext.getRequest();
        // getSession() with no argument creates a session if the request has none, so the removals
        // below always have a session to act on.
        HttpSession sessoin = request.getSession();
        String fdAppModelId = request.getParameter("fdAppModelId");
        if (StringUtil.isNull(fdAppModelId)) {
            fdAppModelId = request.getParameter("fdModelId");
        }
        if (StringUtil.isNull(fdAppModelId)) {
            sessoin.removeAttribute("tokenTemplateInfo");
            return false;
        }

        IModelingExternalQueryService modelingExternalQueryService = (IModelingExternalQueryService)SpringBeanUtil.getBean("modelingExternalQueryService");
        Boolean isEnable = modelingExternalQueryService.checkExternalQueryFromIsEnable(fdAppModelId);
        if (!isEnable) {
            sessoin.removeAttribute("tokenTemplateInfo");
            return false;
        }
        return true;
    }
}
