/*
 * Returns the list of operation log entries for handling time limits as a REST response. The
 * endpoint wraps the request with its JSON body and builds a RequestContext from that wrapper. It
 * passes the context to a data bean fetched by name from the Spring context, whose getDataList
 * picks the records from the parameters it finds there.
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 获取办理时限日志列表
 */
@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmProcessLimitTimeOperationLog")
public class LbpmProcessLimitTimeOperationLogController extends BaseController {

	@ResponseBody
	@RequestMapping("getDataList")
	public RestResponse<?> getDataList(@RequestBody Map requestBody, HttpServletRequest request) throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		// The bean is fetched on every call and cast to IXMLDataBean, so only its getDataList
		// contract is used here.
		IXMLDataBean lbpmProcessLimitTimeOperationLogService = (IXMLDataBean) SpringBeanUtil.getBean("lbpmProcessLimitTimeOperationLogService");

		List dataList = lbpmProcessLimitTimeOperationLogService.getDataList(new RequestContext(reqWrapper));
		return result(reqWrapper, dataList);
	}
}
