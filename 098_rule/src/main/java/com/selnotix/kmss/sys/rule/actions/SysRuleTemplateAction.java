/*
 * Handles two rule-template requests, each passing the request, wrapped in a RequestContext, to
 * the template service. getRelationData fetches a page of related data, records the listed records
 * in the user operation log, and forwards to "relationData". getReferenceInfo calls the service
 * for reference information and forwards to "referenceInfo". Both turn any exception into an error
 * message, log its text, and forward to "failure" instead. They differ in that getRelationData
 * saves the return page only on error, while getReferenceInfo always saves it.
 */
package com.selnotix.kmss.sys.rule.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.rule.service.ISysRuleTemplateService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysRuleTemplateAction extends ExtendAction {

    public SysRuleTemplateAction() {

    }

    private ISysRuleTemplateService sysRuleTemplateService;

    private Log logger = LogFactory.getLog(getClass());

    @Override
    protected ISysRuleTemplateService getServiceImp(HttpServletRequest request) {
        // The service bean is fetched from the container on first use and cached in the field for
        // later calls.
        if (sysRuleTemplateService == null) {
            sysRuleTemplateService = (ISysRuleTemplateService) getBean("sysRuleTemplateService");
        }
        return sysRuleTemplateService;
    }

    public ActionForward getRelationData(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        TimeCounter.logCurrentTime("Action-getRelationData", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            Page page = getServiceImp(request).getRelationData(
                    new RequestContext(request));
            // Logs the records in the returned page as a find-all on the service's model name.
            // This runs only when the lookup succeeded, because an exception skips straight to the
            // catch.
            UserOperHelper.logFindAll(page.getList(), getServiceImp(request)
                    .getModelName());
        } catch (Exception e) {
            messages.addError(e);
            if (logger.isErrorEnabled()) {
                // Only the exception message is logged, not the stack trace; the exception itself
                // is kept in messages for the failure page.
                logger.error(e.getMessage());
            }
        }
        TimeCounter.logCurrentTime("Action-getRelationData", false,
                getClass());
        // The return page is built only on failure, so a successful call leaves the request as the
        // service call left it.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("relationData", mapping, form, request,
                response);
    }
    
    public ActionForward getReferenceInfo(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        TimeCounter.logCurrentTime("Action-getReferenceInfo", true,
                getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Nothing is returned to this action; the call is made only for what the service does
            // with the request context.
            getServiceImp(request).getReferenceInfo(new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage());
            }
        }
        // Unlike getRelationData, the return page is saved whether or not an error occurred, using
        // button style 1.
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(1).save(request);
        TimeCounter.logCurrentTime("Action-getReferenceInfo", false,
                getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("referenceInfo", mapping, form, request,
                response);
    }
}
