/*
 * Serves a REST endpoint that returns the check-node message data for one process as JSON. The
 * request body and servlet parameters are merged into one wrapper, fdProcessId is required, and
 * the lbpmcheckNodeMsgDataBean bean builds the data. The JSON is wrapped through the inherited
 * result().
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.lbpmservice.node.checknode.CheckNodeMsgDataBean;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSON;

import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmCheckNodeMsg")
public class CheckNodeMsgDataController extends BaseController {

	@ResponseBody
	@RequestMapping("getMsgJsonData")
	public RestResponse<?> getMsgJsonData(@RequestBody Map requestBody,
			HttpServletRequest request) throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		String fdProcessId = reqWrapper.getParameter("fdProcessId");
		// Assert.notNull throws IllegalArgumentException when the parameter is absent; an empty
		// string still passes this check.
		Assert.notNull(fdProcessId, "fdProcessId not null!");
		// The bean is looked up by name from the Spring context on every request rather than
		// injected.
		CheckNodeMsgDataBean lbpmcheckNodeMsgDataBean = (CheckNodeMsgDataBean) SpringBeanUtil.getBean("lbpmcheckNodeMsgDataBean");
		JSON msgJsonData = lbpmcheckNodeMsgDataBean.getMsgJsonData(fdProcessId);
		return result(reqWrapper, msgJsonData);
	}

}
