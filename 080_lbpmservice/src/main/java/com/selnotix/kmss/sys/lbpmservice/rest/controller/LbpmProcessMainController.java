/*
 * Saves a process draft through the existing action layer and returns what the action wrote as a
 * REST result. The action writes into a response wrapper instead of the servlet response. The
 * captured text then goes through ControllerHelper.standardizeResult and is returned with the
 * request wrapper.
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.dto.HttpResponseWriterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.lbpmservice.support.actions.LbpmProcessMainAction;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmProcessMainForm;
import com.selnotix.kmss.web.RestResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 用于保存流程草稿
 */
@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmProcessMain")
public class LbpmProcessMainController extends BaseController {

	/**
	 * One action instance is created with the controller and reused by every request, so saveDraft
	 * runs on a shared object.
	 */
	private LbpmProcessMainAction action = new LbpmProcessMainAction();

	@ResponseBody
	@RequestMapping("saveDraft")
	public RestResponse<?> saveDraft(@RequestBody Map requestBody, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		HttpResponseWriterWrapper responseWrapper = ControllerHelper.buildResponseWriterWrapper(response);
		// A new empty form is built on each call, so no form data carries over between requests.
		this.action.saveDraft(emptyMapping, new LbpmProcessMainForm(), reqWrapper, responseWrapper);
		return result(reqWrapper, ControllerHelper.standardizeResult(responseWrapper.getWriteContent()));
	}
}
