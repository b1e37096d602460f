/*
 * Serves list and new-form requests for air settlement records by giving the generic ExtendAction
 * flow its settlement service. The framework calls getServiceImp for data operations,
 * changeFindPageHQLInfo to shape list queries from request parameters, and createNewForm when a
 * blank entry form is needed.
 */
package com.selnotix.kmss.fssc.ctrip.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripAirSettleInfoForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAirSettleInfo;
import com.selnotix.kmss.fssc.ctrip.service.IFsscCtripAirSettleInfoService;
import com.selnotix.kmss.fssc.ctrip.util.FsscCtripUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 机票结算信息 Action
 */
public class FsscCtripAirSettleInfoAction extends ExtendAction {
	
	private IFsscCtripAirSettleInfoService fsscCtripAirSettleInfoService;
    @Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The service bean is looked up by name on the first call and kept in the field, so later
		// calls on this action reuse it.
		if (fsscCtripAirSettleInfoService == null) {
            fsscCtripAirSettleInfoService = (IFsscCtripAirSettleInfoService) getBean("fsscCtripAirSettleInfoService");
        }
		return fsscCtripAirSettleInfoService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request)
                .buildHQLInfo(hqlInfo, FsscCtripAirSettleInfo.class);
        // This runs after buildHQLInfo, so the order built so far is handed to getFindPageOrderBy,
        // which settles the final order from it and the request.
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        // Date conditions and then model conditions taken from the request are added to the same
        // HQLInfo, on top of the helper's filters.
        FsscCtripUtil.buildHqlInfoDate(hqlInfo, request, FsscCtripAirSettleInfo.class);
        FsscCtripUtil.buildHqlInfoModel(hqlInfo, request);
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		// The base class builds the form, then the service fills in its default settings from a
		// context wrapping the current request.
		FsscCtripAirSettleInfoForm fsscCtripAirSettleInfoForm = (FsscCtripAirSettleInfoForm) super.createNewForm(
                mapping, form, request, response);
        ((IFsscCtripAirSettleInfoService) getServiceImp(request)).initFormSetting((IExtendForm) form,
                new RequestContext(request));
        return fsscCtripAirSettleInfoForm;
	}
}
