/*
 * Web action for search categories. It looks up the category service bean lazily and lets request
 * parameters shape the paged list query over SysSearchCate. For a new form it copies the module
 * name from the request.
 */
package com.selnotix.kmss.sys.search.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.search.forms.SysSearchCateForm;
import com.selnotix.kmss.sys.search.model.SysSearchCate;
import com.selnotix.kmss.sys.search.service.ISysSearchCateService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysSearchCateAction extends ExtendAction {

	protected ISysSearchCateService sysSearchCateService;

	@Override
	protected ISysSearchCateService getServiceImp(
			HttpServletRequest request) {
		// The bean is fetched once on first use and then kept in the field for later calls on this
		// action instance.
		if(sysSearchCateService==null){
			sysSearchCateService=(ISysSearchCateService)getBean("sysSearchCateService");
		}
		return sysSearchCateService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The base criteria are applied first, so the request-driven conditions from HQLHelper are
		// added on top of them rather than replaced.
		super.changeFindPageHQLInfo(request, hqlInfo);
		HQLHelper.by(request)
				.buildHQLInfo(hqlInfo,
						SysSearchCate.class);
	}
	
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) throws Exception{
		SysSearchCateForm sysSearchCateForm =(SysSearchCateForm) super.createNewForm( mapping,form, request, response );
		
		String fdModelName = request.getParameter("fdModelName");//模块名称
		// The value is set only for a non-empty parameter; otherwise the form keeps whatever value
		// the base createNewForm gave it.
		if(StringUtil.isNotNull(fdModelName)){
			sysSearchCateForm.setFdModelName(fdModelName);
		}	
		
		return sysSearchCateForm;
	}
}
