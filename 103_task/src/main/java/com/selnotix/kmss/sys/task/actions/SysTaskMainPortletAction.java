/*
 * Loads the task list data for a portlet page, times the service call, and picks a forward page.
 * The choice depends on the outcome and on the dataview and coproject request parameters.
 */
package com.selnotix.kmss.sys.task.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysTaskMainPortletAction extends ExtendAction {

	protected ISysTaskMainService sysTaskMainService;

	@Override
	protected ISysTaskMainService getServiceImp(HttpServletRequest request) {
		// The service bean is looked up on the first call and cached in the field, so later calls
		// reuse it.
		if (sysTaskMainService == null) {
			sysTaskMainService = (ISysTaskMainService) getBean(
					"sysTaskMainService");
		}
		return sysTaskMainService;
	}

	public ActionForward getDataList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-portlet", true, getClass());
		KmssMessages messages = new KmssMessages();
		RequestContext requestCtx = new RequestContext(request);
		// 视图样式
		String dataview = request.getParameter("dataview");
		// 数据
		Map<String, ?> rtnMap = null;
		try {
			rtnMap = getServiceImp(request).getDataList(requestCtx);
		} catch (Exception e) {
			// The exception is collected rather than rethrown, so the failure page below can show
			// it as a message.
			messages.addError(e);
		}
		// This is the end mark of the timing pair; the call above passed true to mark the start.
		TimeCounter.logCurrentTime("Action-portlet", false, getClass());
		// 返回
		if (messages.hasError()) {
			// On error the messages and a button are saved on the return page, and the lui-failure
			// forward is used.
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("lui-failure", mapping, form, request,
					response);
		}
		// 经典数据类型
		if ("classic".equals(dataview)) {
			// The classic view only needs the raw "datas" entry of the service result, exposed
			// under lui-source.
			request.setAttribute("lui-source", rtnMap.get("datas"));
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
		// 分组数据类型
		request.setAttribute("queryPage", rtnMap.get("page"));
		String coproject = request.getParameter("coproject");
		if ("1".equals(coproject)) {
			return getActionForward("coproject", mapping, form, request,
					response);
		}
		return getActionForward("portlet", mapping, form, request, response);
	}
}
