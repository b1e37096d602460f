/*
 * Handles list and new-record requests for common anonymous records on top of ExtendAction. For
 * lists, HQLHelper first builds conditions from the request, then the ordering is resolved, and
 * SysAnonymUtil adds the date and model restrictions. New forms come from the base class and are
 * then initialized by the service's initFormSetting.
 */
package com.selnotix.kmss.sys.anonym.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.anonym.forms.SysAnonymCommonForm;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCommon;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymCommonService;
import com.selnotix.kmss.sys.anonym.util.SysAnonymUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysAnonymCommonAction extends ExtendAction {

	/**
	 * Looked up lazily in getServiceImp; other members use that method rather than this field.
	 */
	private ISysAnonymCommonService sysAnonymCommonService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (sysAnonymCommonService == null) {
			sysAnonymCommonService = (ISysAnonymCommonService) getBean("sysAnonymCommonService");
		}
		return sysAnonymCommonService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request).buildHQLInfo(hqlInfo, SysAnonymCommon.class);

		// The ordering is set after buildHQLInfo so that any order already on hqlInfo is passed to
		// getFindPageOrderBy as its default.
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));

		SysAnonymUtil.buildHqlInfoDate(hqlInfo, request, SysAnonymCommon.class);
		SysAnonymUtil.buildHqlInfoModel(hqlInfo, request);
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The base class creates the form first, and the service then initializes the incoming
		// form argument with its settings.
		SysAnonymCommonForm sysAnonymCommonForm = (SysAnonymCommonForm) super.createNewForm(mapping, form, request,
				response);
		((ISysAnonymCommonService) getServiceImp(request)).initFormSetting((IExtendForm) form, new RequestContext(request));
		return sysAnonymCommonForm;
	}

}
