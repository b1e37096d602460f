/*
 * Serves a POST-only JSON endpoint that lists print log records. The request body and the servlet
 * request are merged into a parameter wrapper, a list action runs against that wrapper, and the
 * page it leaves on the request is converted into a page view for the response.
 */
package com.selnotix.kmss.sys.print.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.dto.PageVO;
import com.selnotix.kmss.common.dto.QueryRequest;
import com.selnotix.kmss.common.rest.controller.ColumnDatasController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.print.actions.SysPrintLogAction;
import com.selnotix.kmss.sys.print.model.SysPrintLog;
import com.selnotix.kmss.web.RestResponse;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.config.ActionConfig;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/data/sys-print/sysPrintLog", method = RequestMethod.POST)
public class SysPrintLogController extends ColumnDatasController {
	/**
	 * One action instance is created with the controller and reused by every list call.
	 */
	SysPrintLogAction action = new SysPrintLogAction();

	@ResponseBody
	@RequestMapping("list")
	public RestResponse<?> list(@RequestBody QueryRequest query,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpRequestParameterWrapper requestWrapper = ControllerHelper
				.buildRequestParameterWrapper(request, query);
		// The form argument is passed as null and a fresh mapping is built per call; the action
		// must store its result under the queryPage request attribute, or the call returns an
		// error response.
		action.list(new ActionMapping(new ActionConfig()), null,
				requestWrapper, response);
		Page queryPage = (Page) request
				.getAttribute("queryPage");
		if (queryPage == null) {
			return RestResponse.error("请求失败");
		}
		PageVO pageVO = this.convert(requestWrapper, queryPage,
				SysPrintLog.class, "list");
		return result(requestWrapper, pageVO);
	}

}
