/*
 * Returns, as JSON, the rules that apply after an approval is refused. The single endpoint wraps
 * the servlet request together with the posted body and builds a RequestContext from that wrapper.
 * It hands the context to a data bean looked up by name, and the bean's getDataJSON result goes
 * unchanged to the inherited result method.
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

/**
 * 获取审批拒绝后规则
 **/

@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmRefuseRule")
public class LbpmRefuseRuleController extends BaseController {

	@ResponseBody
	@RequestMapping("getDataJSON")
	public RestResponse<?> getDataJSON(@RequestBody Map requestBody, HttpServletRequest request) throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		// The bean is fetched on each request rather than injected, so it must exist under this
		// exact name when the endpoint is called.
		IJSONDataBean lbpmRefuseRuleDataBean = (IJSONDataBean) SpringBeanUtil.getBean("lbpmRefuseRuleDataBean");
		JSON dataJSON = lbpmRefuseRuleDataBean.getDataJSON(new RequestContext(reqWrapper));
		return result(reqWrapper, dataJSON);
	}

}
