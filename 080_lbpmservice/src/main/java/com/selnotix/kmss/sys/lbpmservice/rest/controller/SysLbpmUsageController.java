/*
 * Serves the common-opinion info query under a second URL prefix by running the same
 * LbpmUsageAction.getUsagesInfo call as the other usage controller. The action writes into a
 * response wrapper, and that captured text is standardized and returned as the REST result.
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.dto.HttpResponseWriterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.lbpmservice.support.actions.LbpmUsageAction;
import com.selnotix.kmss.web.RestResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 获取常用意见信息
 */
@Controller
@RequestMapping("/data/sys-lbpmservice/sysLbpmUsage")
public class SysLbpmUsageController extends BaseController {
	/**
	 * A separate action instance from the other usage controller, created once and reused for
	 * every request here.
	 */
	private LbpmUsageAction action = new LbpmUsageAction();

	@ResponseBody
	@RequestMapping("getUsagesInfo")
	public RestResponse<?> getUsagesInfo(@RequestBody Map requestBody, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		HttpResponseWriterWrapper respWrapper = ControllerHelper.buildResponseWriterWrapper(response);
		// Null stands for the form argument, and the action's output comes back only through
		// respWrapper.
		this.action.getUsagesInfo(emptyMapping, null, reqWrapper, respWrapper);
		return result(reqWrapper, ControllerHelper.standardizeResult(respWrapper.getWriteContent()));
	}
}
