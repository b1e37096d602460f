/*
 * Returns template information as JSON to the page. It builds a parameter object from templateId,
 * templateModelName and nodeId and takes the template service's JSON result as the response body.
 * The "success" flag is then added to that object. On failure it also adds the exception text
 * under "error". The object is exposed as "lui-source", as in the check action.
 */
package com.selnotix.kmss.sys.iassister.actions;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterTemplateService;
import com.selnotix.kmss.sys.iassister.util.AssisterUtils;
import com.selnotix.kmss.util.ExceptionUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysIassisterTemplateAction extends ExtendAction {

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// No base service is bound here; the template service is fetched through AssisterUtils
		// when it is needed.
		return null;
	}

	/**
	 * 获取模板信息
	 */
	public ActionForward getTemplateInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getTemplateInfo", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject rtnData = new JSONObject();
		try {
		    JSONObject params = new JSONObject()
		    .fluentPut("templateId", request.getParameter("templateId"))
		    .fluentPut("templateModelName", request.getParameter("templateModelName"))
		    .fluentPut("nodeId", request.getParameter("nodeId"));
			// This assignment replaces the empty object from above. If the service throws, the
			// assignment never happens, and the error details go into that empty object.
			rtnData = AssisterUtils.getService(ISysIassisterTemplateService.class).getTemplateInfo(params);
		} catch (Exception e) {
			log.error("error", e);
			messages.addError(e);
			// Stores the full exception text in the response so the page can show why loading
			// failed.
			rtnData.put("error", ExceptionUtil.getExceptionString(e));
		}
		TimeCounter.logCurrentTime("Action-getTemplateInfo", false, getClass());

		if (messages.hasError()) {
			rtnData.put("success", false);
		} else {
			rtnData.put("success", true);
		}
		request.setAttribute("lui-source", rtnData);
		return mapping.findForward("lui-source");
	}

}
