/*
 * Handles web requests for budgeting periods by plugging a period service into the generic
 * ExtendAction flow. Both the list-query hook and the new-form hook reach the service through
 * getServiceImp. List queries are filtered from request parameters against the FsscBudgetingPeriod
 * model before their ordering is set.
 */
package com.selnotix.kmss.fssc.budgeting.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.budgeting.forms.FsscBudgetingPeriodForm;
import com.selnotix.kmss.fssc.budgeting.model.FsscBudgetingPeriod;
import com.selnotix.kmss.fssc.budgeting.service.IFsscBudgetingPeriodService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscBudgetingPeriodAction extends ExtendAction {

    private IFsscBudgetingPeriodService fsscBudgetingPeriodService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is looked up only while the field is null, so every later call returns the same
        // cached instance.
        if (fsscBudgetingPeriodService == null) {
            fsscBudgetingPeriodService = (IFsscBudgetingPeriodService) getBean("fsscBudgetingPeriodService");
        }
        return fsscBudgetingPeriodService;
    }

    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                FsscBudgetingPeriod.class);
        // Runs after buildHQLInfo, so whatever order-by exists at that point is passed to
        // getFindPageOrderBy and replaced by its result.
        hqlInfo.setOrderBy(
                getFindPageOrderBy(request, hqlInfo.getOrderBy()));
    }

    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The superclass builds the form first, and then the service applies its settings with the
        // request wrapped in a RequestContext.
        FsscBudgetingPeriodForm fsscBudgetingPeriodForm = (FsscBudgetingPeriodForm) super.createNewForm(
                mapping, form, request, response);
        ((IFsscBudgetingPeriodService) getServiceImp(request))
                .initFormSetting((IExtendForm) form, new RequestContext(request));
        return fsscBudgetingPeriodForm;
    }
}
