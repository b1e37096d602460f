/*
 * Stores and lists log entries for process-template events. save takes a POST, fills a new log
 * entry from request parameters plus the current user and time, and persists it through the lazily
 * looked-up service. It then shows a result page, or returns to the edit view on any error.
 * changeFindPageHQLInfo shapes the list query: it fixes the queried model, filters by template
 * when one is given, and orders newest first by default.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEventsLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEventsLogService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmEventsLogAction extends ExtendAction {
    /**
     * Built from the runtime class, so log lines carry a subclass name when this action is
     * extended.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    protected ILbpmEventsLogService lbpmEventsLogService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // Looked up by bean name on the first call and reused afterwards.
        if (lbpmEventsLogService == null) {
            lbpmEventsLogService = (ILbpmEventsLogService) getBean(
                    "lbpmEventsLogService");
        }
        return lbpmEventsLogService;
    }

    public ActionForward save(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Paired with the closing call below to time the whole save, on success and failure alike.
        TimeCounter.logCurrentTime("Action-save", true,
                this.getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Any other method throws here; the catch below turns that into an error message, so
            // nothing is stored.
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            // Values are copied as sent; a missing parameter leaves its field null.
            String fdEventType = request.getParameter("fdEventType");
            String fdNodesName = request.getParameter("fdNodesName");
            String fdEventName = request.getParameter("fdEventName");
            String fdEventListener = request.getParameter("fdEventListener");
            String fdOperationContent = request
                    .getParameter("fdOperationContent");
            String modelName = request.getParameter("modelName");
            String fdProcessTemplateId = request.getParameter("fdProcessTemplateId");

            LbpmEventsLog lbpmEventsLog = new LbpmEventsLog();
            // Time and creator come from the server clock and the logged-in user, not from the
            // request.
            lbpmEventsLog.setFdCreateTime(new Date());
            lbpmEventsLog.setFdCreatorId(UserUtil.getUser().getFdId());
            lbpmEventsLog.setFdCreatorName(UserUtil.getUser().getFdName());
            lbpmEventsLog.setFdModelName(modelName);
            lbpmEventsLog.setFdEventListener(fdEventListener);
            lbpmEventsLog.setFdEventType(fdEventType);
            lbpmEventsLog.setFdEventName(fdEventName);
            lbpmEventsLog.setFdNodesName(fdNodesName);
            lbpmEventsLog.setFdOperationContent(fdOperationContent);
            lbpmEventsLog.setFdProcessTemplateId(fdProcessTemplateId);
            getServiceImp(request).add(lbpmEventsLog);

        } catch (Exception e) {
            // Exceptions are not rethrown: they become messages and are logged, and the method
            // goes on to pick the forward.
            messages.addError(e);
            logger.error(e.getMessage(), e);
        }
        TimeCounter.logCurrentTime("Action-save", false,
                this.getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(
                    request);
            // On error the messages are saved for display and the edit view is shown again.
            return getActionForward("edit", mapping, form, request, response);
        }
        // On success, button 0 is added to the return page before the success forward.
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                0).save(request);
        return getActionForward("success", mapping, form, request, response);
    }

    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) {
        KmssMessages messages = new KmssMessages();
        try {
            super.changeFindPageHQLInfo(request, hqlInfo);
            // Fixes the queried entity to the log model, which the unprefixed property names below
            // rely on.
            hqlInfo.setModelName(LbpmEventsLog.class.getName());
            String fdProcessTemplateId = request
                    .getParameter("fdProcessTemplateId");

            // Only an exact template id match is applied; a blank parameter lists logs of all
            // templates.
            if (StringUtil.isNotNull(fdProcessTemplateId)) {
                hqlInfo.setWhereBlock(StringUtil.linkString(
                        hqlInfo.getWhereBlock(), " and ",
                        " fdProcessTemplateId  = :fdProcessTemplateId"));
                hqlInfo.setParameter("fdProcessTemplateId",
                        fdProcessTemplateId);
            }
            String orderBy = hqlInfo.getOrderBy();
            // Newest entries come first unless the request already chose an order.
            if (StringUtil.isNull(orderBy)) {
                hqlInfo.setOrderBy("fdCreateTime desc");
            }
        } catch (Exception e) {
            messages.addError(e);
        }
    }

}
