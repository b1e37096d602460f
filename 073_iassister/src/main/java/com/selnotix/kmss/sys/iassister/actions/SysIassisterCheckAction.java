/*
 * Runs the check rules for a submitted form and returns the outcome as JSON. It copies the request
 * parameters into a string map and hands that map, with the request, to the template service's
 * execRule. The returned array is stored under "result", and a "success" flag is added. The JSON
 * object is set as the request attribute "lui-source" before forwarding to the view of the same
 * name. Exceptions inside the try are logged and recorded rather than rethrown, so the caller gets
 * "success": false instead of an error page.
 */
package com.selnotix.kmss.sys.iassister.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.iassister.service.ISysIassisterTemplateService;
import com.selnotix.kmss.sys.iassister.util.AssisterUtils;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检查规则 Action
 * 
 */
public class SysIassisterCheckAction extends ExtendAction {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// No base service is bound to this action; execCheck looks up its service through
		// AssisterUtils instead.
		return null;
	}

	/**
	 * 执行检查规则，结果写入 lui-source
	 */
	public ActionForward execCheck(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Opens a timing span that is closed by the matching false call after the try block,
		// whether or not the check failed.
		TimeCounter.logCurrentTime("Action-execCheck", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject rtnData = new JSONObject();
		try {
			String fdTmplateModelId = request.getParameter("fdTmplateModelId");
			String fdTemplateModelName = request.getParameter("fdTemplateModelName");
			String fdPageMode = request.getParameter("fdPageMode");
			String fdModelId = request.getParameter("fdModelId");
			String fdModelName = request.getParameter("fdModelName");
			String nodeId = request.getParameter("nodeId");
			String fdKey = request.getParameter("fdKey");
			// 表单数据
			String formData = request.getParameter("paramData");

			// An absent parameter is stored as a null value, which HashMap accepts. The
			// "paramData" request parameter goes in under the key "formData", so execRule must
			// read it by that key.
			Map<String, String> paramData = new HashMap<String, String>();
			paramData.put("fdTmplateModelId", fdTmplateModelId);
			paramData.put("fdTemplateModelName", fdTemplateModelName);
			paramData.put("fdPageMode", fdPageMode);
			paramData.put("fdModelId", fdModelId);
			paramData.put("nodeId", nodeId);
			paramData.put("fdModelName", fdModelName);
			paramData.put("formData", formData);
			paramData.put("fdKey", fdKey);
			
			JSONArray checkResult = AssisterUtils.getService(ISysIassisterTemplateService.class).execRule(paramData,request);
			
			rtnData.put("result", checkResult);

		} catch (Exception e) {
			logger.error("error", e);
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-execCheck", false, getClass());

		// The flag comes only from whether the catch block added an error; a failed check leaves
		// "result" unset.
		if (messages.hasError()) {
			rtnData.put("success", false);
		} else {
			rtnData.put("success", true);
		}
		request.setAttribute("lui-source", rtnData);
		return mapping.findForward("lui-source");

	}

}
