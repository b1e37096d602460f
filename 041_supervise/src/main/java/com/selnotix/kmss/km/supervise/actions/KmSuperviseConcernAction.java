/*
 * Serves the current user's list of concern records and prepares new concern forms. The list query
 * is always limited to records whose person is the logged-in user, and request conditions and sort
 * order are applied on top of that limit. The concern service is fetched once from the bean
 * container and kept in a field for later calls.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseConcernForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseConcern;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseConcernService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmSuperviseConcernAction extends ExtendAction {

	private IKmSuperviseConcernService kmSuperviseConcernService;
	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The service is looked up only on the first call and then reused, so every method in this
		// action shares one instance.
		if(kmSuperviseConcernService == null ){
			kmSuperviseConcernService = (IKmSuperviseConcernService) getBean("kmSuperviseConcernService");
		}
		return kmSuperviseConcernService;
	}
	
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		//1.获取查询条件信息
		//2.构建查询条件HQL组合
		hqlInfo.setWhereBlock("kmSuperviseConcern.fdPerson=:fdPerson");
		// The parameter is bound to the current user's object, so a list request can never return
		// another person's concern records.
		hqlInfo.setParameter("fdPerson",
				UserUtil.getUser());
		// This runs after the user condition is set, so request-driven filters are applied
		// together with that condition.
		HQLHelper.by(request)
		.buildHQLInfo(hqlInfo, KmSuperviseConcern.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}
	
	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmSuperviseConcernForm actionForm = (KmSuperviseConcernForm) super.createNewForm(mapping, form, request,
				response);
		IKmSuperviseConcernService kmSuperviseConcernServiceImp = (IKmSuperviseConcernService) getServiceImp(request);
		// The service fills default settings into the form using the request context before the
		// new-record page is shown.
		kmSuperviseConcernServiceImp.initFormSetting((IExtendForm)form,new RequestContext(request));
		return actionForm;
	}
}
