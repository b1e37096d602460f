/*
 * Exposes two common-opinion queries by reusing an existing action class. Each endpoint wraps the
 * request with its JSON body and captures the action's output in a response wrapper instead of the
 * servlet response. It then standardizes that captured text and returns it as the REST result. The
 * two endpoints differ only in which action method fills the wrapper.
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
 **/
@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmUsage")
public class LbpmUsageController extends BaseController {

	/**
	 * Created once with the controller and shared by all requests to both endpoints.
	 */
	private LbpmUsageAction action = new LbpmUsageAction();

	@ResponseBody
	@RequestMapping("getUsagesInfo")
	public RestResponse<?> getUsagesInfo(@RequestBody Map requestBody, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		HttpResponseWriterWrapper respWrapper = ControllerHelper.buildResponseWriterWrapper(response);
		// Null is passed for the form argument, and the action's output is taken only from what it
		// writes to respWrapper.
		this.action.getUsagesInfo(emptyMapping, null, reqWrapper, respWrapper);
		return result(reqWrapper, ControllerHelper.standardizeResult(respWrapper.getWriteContent()));
	}


	@ResponseBody
	@RequestMapping("getUsagesIsAppend")
	public RestResponse<?> getUsagesIsAppend(@RequestBody Map requestBody, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		HttpResponseWriterWrapper respWrapper = ControllerHelper.buildResponseWriterWrapper(response);
		// Same flow as getUsagesInfo with only the action method changed, so the returned content
		// is whatever getUsagesIsAppend writes.
		this.action.getUsagesIsAppend(emptyMapping, null, reqWrapper, respWrapper);
		return result(reqWrapper, ControllerHelper.standardizeResult(respWrapper.getWriteContent()));
	}
}
