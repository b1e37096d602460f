/*
 * Manages supervision warnings. The service is fetched lazily, and the list query is built from
 * the request by HQLHelper with the request-chosen ordering. Creating a new form also lets the
 * service fill in its initial settings.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseWarnForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseWarn;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseWarnService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 督办预警 Action
 * 
 */
public class KmSuperviseWarnAction extends ExtendAction {
	private IKmSuperviseWarnService kmSuperviseWarnService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (kmSuperviseWarnService == null) {
			kmSuperviseWarnService = (IKmSuperviseWarnService) getBean(
					"kmSuperviseWarnService");
		}
		return kmSuperviseWarnService;
	}
 
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request).buildHQLInfo(hqlInfo,
				KmSuperviseWarn.class);
		hqlInfo.setOrderBy(this.getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}
	
	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The base class builds the new form first. The service then initializes settings on the
		// incoming form object, using a RequestContext that wraps the request.
		KmSuperviseWarnForm kmSuperviseWarnForm = (KmSuperviseWarnForm) super.createNewForm(mapping, form, request, response);
		((IKmSuperviseWarnService) getServiceImp(request)).initFormSetting(
				(IExtendForm) form, new RequestContext(request));
		return kmSuperviseWarnForm;
	}
	
}
