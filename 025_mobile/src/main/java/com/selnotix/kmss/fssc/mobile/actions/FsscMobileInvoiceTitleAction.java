/*
 * Serves web requests for invoice-title records by plugging three hooks into the base
 * ExtendAction. getServiceImp hands the base class a service bean, looked up once and cached.
 * changeFindPageHQLInfo narrows and orders the list query using request parameters before the base
 * class runs the paged query. createNewForm lets the superclass build a blank form, then asks the
 * same service to pre-fill settings, reaching it through getServiceImp so the bean is loaded
 * first.
 */
package com.selnotix.kmss.fssc.mobile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.mobile.forms.FsscMobileInvoiceTitleForm;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileInvoiceTitle;
import com.selnotix.kmss.fssc.mobile.service.IFsscMobileInvoiceTitleService;
import com.selnotix.kmss.fssc.mobile.util.FsscMobileUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscMobileInvoiceTitleAction extends ExtendAction {
	private IFsscMobileInvoiceTitleService fsscMobileInvoiceTitleService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is fetched from the container only on the first call and kept in the field, so
		// later calls and the cast in createNewForm reuse the same instance.
		if (fsscMobileInvoiceTitleService == null) {
			fsscMobileInvoiceTitleService = (IFsscMobileInvoiceTitleService) getBean("fsscMobileInvoiceTitleService");
		}

		return fsscMobileInvoiceTitleService;
	}

	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request)
				.buildHQLInfo(hqlInfo, FsscMobileInvoiceTitle.class);

		// Runs after the helper has built the query, so the helper's ordering is handed in and
		// getFindPageOrderBy may keep or replace it.
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));

		// Date-range and model filters taken from the request are added last, on top of the
		// conditions the helper already built.
		FsscMobileUtil.buildHqlInfoDate(hqlInfo, request, FsscMobileInvoiceTitle.class);
		FsscMobileUtil.buildHqlInfoModel(hqlInfo, request);
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
									HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		FsscMobileInvoiceTitleForm fsscMobileInvoiceTitleForm = (FsscMobileInvoiceTitleForm) super
				.createNewForm(mapping, form, request, response);
		((IFsscMobileInvoiceTitleService) getServiceImp(request)).initFormSetting(
				(IExtendForm) form, new RequestContext(request));
		return fsscMobileInvoiceTitleForm;
	}
}
