/*
 * Serves the provider picker: showProvider forwards to the selection page, and its list query is
 * narrowed by changeFindPageHQLInfo. Records must be valid and may be filtered by exact category
 * ids, name and fdBiao substrings, each condition joined with " and " and then appended to the
 * where block the base class built.
 */
package com.selnotix.kmss.km.provider.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.provider.service.IKmProviderMainService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmProviderMainSelectAction extends ExtendAction {
	
	protected IKmProviderMainService kmProviderMainService;
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(kmProviderMainService==null){
			kmProviderMainService = (IKmProviderMainService)getBean("kmProviderMainService");
		}
		return kmProviderMainService;
	}

	public ActionForward showProvider(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return getActionForward("showProvider", mapping, form, request, response);
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String where = "";
		String categoryIds = request.getParameter("categoryIds");
		String fdName = request.getParameter("fdName");
		String fdBiao = request.getParameter("fdBiao");
		if(StringUtil.isNotNull(categoryIds)){
			// Unlike the main list, this matches exact category ids rather than hierarchy
			// substrings; the ";"-separated ids become an IN condition whose parameters are bound
			// from the wrapper's list.
			HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(" kmProviderMain.docCategory.fdId ", "kmProviderMain0_",Arrays.asList(categoryIds.split(";")));
			where = hqlWrapper.getHql();
			hqlInfo.setParameter(hqlWrapper.getParameterList());
		}
		if(StringUtil.isNotNull(fdName)){
			where = StringUtil.linkString(" kmProviderMain.fdName like :fdName ", " and ", where);
			hqlInfo.setParameter("fdName", "%" + fdName
					+ "%");
		}
		if(StringUtil.isNotNull(fdBiao)){
			where = StringUtil.linkString(" kmProviderMain.fdBiao like :fdBiao ", " and ", where);
			hqlInfo.setParameter("fdBiao", "%" + fdBiao
					+ "%");
		}
		
		//未作废的才能查询到
		where = StringUtil.linkString(" kmProviderMain.fdIsvalidate=:fdIsvalidate ", " and ", where);
		hqlInfo.setParameter("fdIsvalidate", true);
		where = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", where);
		hqlInfo.setWhereBlock(where);
	}
	
}
