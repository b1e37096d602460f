/*
 * Serves a REST endpoint that returns task data as JSON. It merges the body and servlet parameters
 * into one wrapper, then wraps that in a RequestContext. It passes the context to the bean named
 * lbpmTaskDataAccessService, which is used through IJSONDataBean, and wraps the result with the
 * inherited result().
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSON;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmData")
public class LbpmDataController extends BaseController {
	
	@ResponseBody
	@RequestMapping("getDataJSON")
	public RestResponse<?> getDataJSON(@RequestBody Map requestBody, HttpServletRequest request)
			throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper
				.buildRequestParameterWrapper(request, requestBody);
		// The lookup is by bean name, and the cast fails at runtime if that bean does not
		// implement IJSONDataBean.
		IJSONDataBean taskDataBean = (IJSONDataBean) SpringBeanUtil.getBean("lbpmTaskDataAccessService");
		// Every request parameter reaches the bean through the RequestContext, so this controller
		// checks none of them.
		JSON taskData = taskDataBean.getDataJSON(new RequestContext(reqWrapper));
		return result(reqWrapper, taskData);
	}
}
