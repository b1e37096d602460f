/*
 * Serves the list and create requests for loan limit control records through the
 * fsscLoanControlService bean. The service is looked up once and cached, list queries are built
 * from request parameters with a replaced sort order, and new forms get their initial settings
 * from the service after the superclass creates them.
 */
package com.selnotix.kmss.fssc.loan.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanControlForm;
import com.selnotix.kmss.fssc.loan.model.FsscLoanControl;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanControlService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 借款额度控制信息 Action
 * 
 */
public class FsscLoanControlAction extends ExtendAction {
	/**
	 * Filled lazily by getServiceImp; createNewForm reaches the service only through that method,
	 * so the bean lookup has always run first.
	 */
	private IFsscLoanControlService fsscLoanControlService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscLoanControlService == null) {
            fsscLoanControlService = (IFsscLoanControlService) getBean("fsscLoanControlService");
        }
		return fsscLoanControlService;
	}

	/**
	 * 改变分页查询条件
	 */
    public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		// Request-driven conditions for FsscLoanControl are applied before the sort order is
		// replaced with the value from getFindPageOrderBy.
		HQLHelper.by(request).buildHQLInfo(hqlInfo,
				FsscLoanControl.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}

    @Override
    public ActionForm createNewForm(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The superclass builds the form first; the service then applies its initial settings
        // using a context built from this request.
        FsscLoanControlForm fsscLoanControlForm = (FsscLoanControlForm) super.createNewForm(
                mapping,
                form,
                request,
                response);
        ((IFsscLoanControlService) getServiceImp(
                request)).initFormSetting((IExtendForm) form,
                        new RequestContext(request));
        return fsscLoanControlForm;
    }

}
