/*
 * Serves the list and new-entry requests for material information records on top of ExtendAction.
 * The service is looked up by bean name on first use and kept for later calls.
 * changeFindPageHQLInfo shapes the list query in a fixed order: request-driven conditions, sort
 * order, date conditions, then model conditions from FsscBaseUtil. createNewForm has the base
 * class build the form, then lets the service fill in its settings.
 */
package com.selnotix.kmss.fssc.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.forms.FsscBaseMaterialInfoForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseMaterialInfo;
import com.selnotix.kmss.fssc.base.service.IFsscBaseMaterialInfoService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsscBaseMaterialInfoAction extends ExtendAction {
	/**
	 * Null until getServiceImp first runs; that call fills it from the bean named
	 * "fsscBaseMaterialInfoService".
	 */
	private IFsscBaseMaterialInfoService fsscBaseMaterialInfoService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (fsscBaseMaterialInfoService == null) {
			fsscBaseMaterialInfoService = (IFsscBaseMaterialInfoService) getBean("fsscBaseMaterialInfoService");
		}
		return fsscBaseMaterialInfoService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// HQLHelper runs before the order-by is read on the next line, so the sort logic starts
		// from whatever order-by this call leaves on hqlInfo.
		HQLHelper.by(request).buildHQLInfo(hqlInfo,
				FsscBaseMaterialInfo.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		FsscBaseUtil.buildHqlInfoDate(hqlInfo, request, FsscBaseMaterialInfo.class);
		FsscBaseUtil.buildHqlInfoModel(hqlInfo, request);
	}
	
	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
									   HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The service receives the incoming form argument and a RequestContext wrapping the
		// request, while the method returns the form built by the base class.
		FsscBaseMaterialInfoForm fsscBaseMaterialInfoForm = (FsscBaseMaterialInfoForm) super.createNewForm(mapping, form, request, response);
		((IFsscBaseMaterialInfoService)getServiceImp(request)).initFormSetting((IExtendForm)form,new RequestContext(request));
		return fsscBaseMaterialInfoForm;
	}
}
