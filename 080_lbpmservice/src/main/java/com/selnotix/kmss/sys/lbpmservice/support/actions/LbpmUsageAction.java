package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 常用审批意见 Action: answers the current user's opinions and append setting as JSON.
 */
public class LbpmUsageAction extends ExtendAction {

	private IBaseService lbpmUsageService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmUsageService == null) {
			lbpmUsageService = (IBaseService) getBean("lbpmUsageService");
		}
		return lbpmUsageService;
	}

	/**
	 * {"usagesInfo": the opinions, newline-joined and URL-encoded}
	 */
	public ActionForward getUsagesInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		writeData("getUsagesInfo", request, response);
		return null;
	}

	/**
	 * {"isAppend": "true" or "false"}
	 */
	public ActionForward getUsagesIsAppend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		writeData("getUsagesIsAppend", request, response);
		return null;
	}

	private void writeData(String type, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RequestContext requestContext = new RequestContext(request);
		requestContext.setParameter("type", type);
		List<?> list = ((IXMLDataBean) getServiceImp(request)).getDataList(requestContext);
		JSONObject json = list.isEmpty() ? new JSONObject() : JSONObject.fromObject(list.get(0));
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
	}
}
