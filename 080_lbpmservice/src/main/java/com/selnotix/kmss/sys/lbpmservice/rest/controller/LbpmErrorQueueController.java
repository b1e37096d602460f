/*
 * Serves a REST endpoint that returns the error-queue data of one model as JSON. It merges the
 * body and servlet parameters, reads modelId, and asks the lbpmErrorQueueDataBean bean for the
 * data. The result goes back through the inherited result().
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ErrorQueueDataBean;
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
@RequestMapping("/data/sys-lbpmservice/lbpmErrorQueue")
public class LbpmErrorQueueController extends BaseController {

	@ResponseBody
	@RequestMapping("getErrorJsonData")
	public RestResponse<?> getErrorJsonData(@RequestBody Map requestBody,
			HttpServletRequest request) throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		// The bean is looked up by name on each call and cast to the concrete ErrorQueueDataBean
		// type.
		ErrorQueueDataBean errorQueueDataBean = (ErrorQueueDataBean) SpringBeanUtil.getBean("lbpmErrorQueueDataBean");
		// modelId is read from the merged parameters and passed straight through; when it is
		// absent, the value passed is whatever getParameter returns.
		JSON errorData = errorQueueDataBean.getErrorJsonData(reqWrapper.getParameter("modelId"));
		return result(reqWrapper, errorData);
	}

}
