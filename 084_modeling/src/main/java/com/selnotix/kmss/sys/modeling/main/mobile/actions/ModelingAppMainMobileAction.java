/*
 * Serves the mobile entry of a modeling application. index finds the app's mobile configuration,
 * by mobile id when given and otherwise by application id under a reader check. It forwards to the
 * page that configuration names and exposes the app name and design config. getDefaultModeCfg
 * fetches the default mode configuration with the same id precedence and returns it as JSON
 * through the lui-source view. Both services are fetched from the bean container on first use and
 * cached in fields.
 */
package com.selnotix.kmss.sys.modeling.main.mobile.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileService;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.modeling.main.mobile.service.IModelingAppMainMobileService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ModelingAppMainMobileAction extends ExtendAction {


	private IModelingAppMainMobileService modelingAppMainMobileService;

	private IModelingAppMobileService modelingAppMobileService;

	@Override
	protected IModelingAppMainMobileService getServiceImp(HttpServletRequest request) {

		if (modelingAppMainMobileService == null) {
			modelingAppMainMobileService = (IModelingAppMainMobileService) getBean(
				"modelingAppMainMobileService");
		}
		return modelingAppMainMobileService;
	}


	protected IModelingAppMobileService getBaseServiceImp()
			 {
		if (modelingAppMobileService == null) {
			modelingAppMobileService = (IModelingAppMobileService) getBean(
					"modelingAppMobileService");
		}
		return modelingAppMobileService;
	}

	public ActionForward index(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TimeCounter.logCurrentTime("Action-index", true, getClass());
		KmssMessages messages = new KmssMessages();
		// Forward name used on success; it stays default unless the mobile config names its own
		// index page.
		String page = "default";
		try {

			String fdAppId = request.getParameter("fdId");
			String fdMobileId = request.getParameter("fdMobileId");
			ModelingAppMobile appMobile = null;
			// A mobile id takes precedence; the application id is only needed when no mobile id is
			// given.
			if (StringUtil.isNull(fdMobileId)) {
				if (StringUtil.isNull(fdAppId)) {
					// Caught below, so a request with neither id ends on the failure page instead
					// of throwing out of the action.
					throw new NoRecordException();
				}
				appMobile = getBaseServiceImp()
						.getModelByAppId(fdAppId, SysAuthConstant.AuthCheck.SYS_READER);
				// Exposes the resolved mobile id, since the request carried only the application
				// id.
				request.setAttribute("fdMobileId", appMobile.getFdId());
			} else {
				appMobile = getBaseServiceImp()
						.getMobileFilterAuth(fdMobileId);
			}
			// A missing configuration is not treated as an error: the default page is shown
			// without app name or design config.
			if (appMobile == null) {
				return getActionForward("default", mapping, form, request,
						response);
			}
			if (StringUtil.isNotNull(appMobile.getFdIndex())) {
				page = appMobile.getFdIndex();
			}
			request.setAttribute("appName", appMobile.getFdApplication().getFdName());
			request.setAttribute("designCfg", appMobile.getFdDesignCfg());
		} catch (Exception e) {
			// Any failure, including a missing record, is collected here instead of propagating.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-index", false, getClass());
		// Collected errors are saved as a return page with button 0 and routed to the failure
		// forward.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward(page, mapping, form, request,
				response);
	}

	public ActionForward getDefaultModeCfg(ActionMapping mapping, ActionForm form,
                                           HttpServletRequest request, HttpServletResponse response) throws Exception {
		String fdAppId = request.getParameter("fdId");
		String fdMobileId = request.getParameter("fdMobileId");
		ReturnJson rs = ReturnJson.getInstance();
		// Same precedence as index: fdMobileId wins, and the app id is passed only when it is
		// absent; service exceptions are not caught here.
		if (StringUtil.isNull(fdMobileId)) {
			if (StringUtil.isNull(fdAppId)) {
				rs.errMsg("应用id不能为空！");
			} else {
				rs.setRtnData(getBaseServiceImp().getDefaultModeCfg(fdAppId, null));
			}
		} else {
			rs.setRtnData(getBaseServiceImp().getDefaultModeCfg(null, fdMobileId));
		}
		request.setAttribute("lui-source", rs.getRtnJson());
		return getActionForward("lui-source", mapping, form, request,
				response);
	}
}
