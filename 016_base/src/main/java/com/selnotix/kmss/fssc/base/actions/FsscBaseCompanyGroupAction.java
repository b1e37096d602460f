/*
 * A company-group action that plugs into its base business action through three hooks. The hooks
 * supply the group service, shape the listing query and prepare a new form.
 */
package com.selnotix.kmss.fssc.base.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.forms.FsscBaseCompanyGroupForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompanyGroup;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyGroupService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscBaseCompanyGroupAction extends FsscBaseBusinessAction {

	private IFsscBaseCompanyGroupService fsscBaseCompanyGroupService;

	/**
	 * Looks up the group service bean on first call and caches it in the field above.
	 */
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscBaseCompanyGroupService == null) {
            fsscBaseCompanyGroupService = (IFsscBaseCompanyGroupService) getBean("fsscBaseCompanyGroupService");
        }
		return fsscBaseCompanyGroupService;
	}

	/**
	 * Listing hook that lets the request-driven helper adjust hqlInfo for FsscBaseCompanyGroup. It
	 * then replaces the order with getFindPageOrderBy applied to the current order.
	 */
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		 HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscBaseCompanyGroup.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// initFormSetting receives the incoming form argument with a request context, while the
		// form built by super.createNewForm is the one returned.
		FsscBaseCompanyGroupForm fsscBaseCompanyGroupForm = (FsscBaseCompanyGroupForm)super.createNewForm(mapping, form, request, response);
		((IFsscBaseCompanyGroupService)getServiceImp(request)).initFormSetting((IExtendForm) form, new RequestContext(request));
		return fsscBaseCompanyGroupForm;
	}
}
