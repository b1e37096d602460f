/*
 * Exposes template change-history records through the handlers inherited from ExtendAction; the
 * only custom logic resolves the backing service.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateChangeHistoryService;

import javax.servlet.http.HttpServletRequest;

public class LbpmTemplateChangeHistoryAction extends ExtendAction {

    protected ILbpmTemplateChangeHistoryService lbpmTemplateChangeHistoryService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // Looks the bean up on first use and keeps it in the field, so later requests reuse the
        // same instance.
        if (lbpmTemplateChangeHistoryService == null) {
            lbpmTemplateChangeHistoryService = (ILbpmTemplateChangeHistoryService) getBean("lbpmTemplateChangeHistoryService");
        }
        return lbpmTemplateChangeHistoryService;
    }
}
