/*
 * Serves JSON queries about one process instance, each keyed by the processId parameter. Every
 * endpoint first combines the servlet request with the posted JSON body into one parameter wrapper
 * and reads processId from it. It then fetches the data from a process service and passes the
 * value, with the same wrapper, to the inherited result method. Operation lists and current-node
 * data come from the injected operation service, while the notify level is read directly from the
 * engine's execute service.
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOperationService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 流程实例相关信息查询
 */
@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmProcess")
public class LbpmProcessController extends BaseController {

	/**
	 * Set only through the setter below; getOperationList and getCurrentNodeInfo both dereference
	 * it, so it must be injected before either endpoint is called.
	 */
	private ILbpmProcessOperationService lbpmProcessOperationService;

	public void setLbpmProcessOperationService(
			ILbpmProcessOperationService lbpmProcessOperationService) {
		this.lbpmProcessOperationService = lbpmProcessOperationService;
	}

	/**
	 * 获取流程操作
	 */
	@ResponseBody
	@RequestMapping("getOperationList")
	public RestResponse<?> getOperationList(@RequestBody Map requestBody, HttpServletRequest request) throws Exception {
		// The body map is passed in with the request, so getParameter below reads from this
		// combined wrapper and not from the servlet request alone.
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		String processId = reqWrapper.getParameter("processId");

		JSONArray operationList = this.lbpmProcessOperationService.getOperationList(processId);
		return result(reqWrapper, operationList);
	}

	/**
	 * 获取当前节点信息
	 */
	@ResponseBody
	@RequestMapping("getCurrentNodeInfo")
	public RestResponse<?> getCurrentNodeInfo(@RequestBody Map requestBody, HttpServletRequest request) throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		String processId = reqWrapper.getParameter("processId");

		JSONArray currentNodesInfo = this.lbpmProcessOperationService.getCurrentNodesInfo(processId);
		return result(reqWrapper, currentNodesInfo);
	}

	/**
	 * 获取流程通知级别
	 */
	@ResponseBody
	@RequestMapping("getNotifyLevel")
	public RestResponse<?> getNotifyLevel(@RequestBody Map requestBody, HttpServletRequest request) throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		String processId = reqWrapper.getParameter("processId");

		// The engine service is looked up by bean name on every call and then cast, so a bean of
		// another type under that name fails here with ClassCastException.
		ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
		ProcessInstanceInfo processInstanceInfo = processExecuteService.load(processId);
		// The notify level is an instance-scoped process parameter, read from the loaded
		// instance's parameter set under the key notifyLevel and returned as a plain string.
		String notifyLevel = processInstanceInfo.getProcessParameters().getInstanceParamValue(processInstanceInfo.getProcessInstance(), "notifyLevel");
		return result(reqWrapper, notifyLevel);
	}
}
