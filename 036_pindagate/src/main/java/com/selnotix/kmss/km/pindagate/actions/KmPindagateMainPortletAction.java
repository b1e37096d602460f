/*
 * Serves the questionnaire list for a portal widget through the classic action framework.
 * listPortlet asks the questionnaire service for a result map and may record an operation log over
 * the returned page. It then forwards to one of three places: the error page, a JSON source for
 * the classic workbench, or the listPortlet view with the page set on the request.
 */
package com.selnotix.kmss.km.pindagate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

public class KmPindagateMainPortletAction extends ExtendAction {

	protected IKmPindagateMainService kmPindagateMainService;

	/**
	 * Fetches the questionnaire service bean once and caches it.
	 */
	@Override
	protected IKmPindagateMainService getServiceImp(
			HttpServletRequest request) {
		if (kmPindagateMainService == null) {
			kmPindagateMainService = (IKmPindagateMainService) getBean(
					"kmPindagateMainService");
		}
		return kmPindagateMainService;
	}

	/**
	 * 列表信息（工作台）
	 */
	public ActionForward listPortlet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-listPortlet", true, getClass());
		KmssMessages messages = new KmssMessages();
		Map<String, ?> rtnMap = null;
		Page page = null;
		try {
			RequestContext requestCtx = new RequestContext(request);
			rtnMap = getServiceImp(request).listPortlet(requestCtx);
			page = (Page) rtnMap.get("page");
			// 记录操作日志
			if (UserOperHelper.allowLogOper("Action_FindAll",
					getServiceImp(request).getModelName())) {
				// This logging runs only when find logging is allowed for this model. The
				// description joins the portal data label with the module name, and the page's
				// records are logged as the items found.
				UserOperHelper.setModelNameAndModelDesc(null,
						ResourceUtil.getString("sys-portal:sys.portal.data.log")
								+ "("
								+ ResourceUtil.getString(
										"km-pindagate:module.km.pindagate")
								+ ")");
				UserOperContentHelper.putFinds(page.getList());
			}
		} catch (Exception e) {
			// Any failure, including one raised while logging, becomes an error message, so the
			// user gets the failure page instead of an exception.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listPortlet", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			String dataview = request.getParameter("dataview");
			// "classic" returns the service's prebuilt JSONArray under "lui-source". Any other
			// value, or none, renders the page object as "queryPage".
			if ("classic".equals(dataview)) {
				// 兼容经典工作台
				JSONArray datas = (JSONArray) rtnMap.get("datas");
				request.setAttribute("lui-source", datas);
				return getActionForward("lui-source", mapping, form, request,
						response);
			}

			request.setAttribute("queryPage", page);
			return getActionForward("listPortlet", mapping, form, request,
					response);
		}
	}
}
