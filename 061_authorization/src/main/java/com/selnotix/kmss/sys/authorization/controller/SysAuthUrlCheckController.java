/*
 * Exposes the URL-check action as a REST endpoint. The JSON body is mapped into request
 * parameters, and SysAuthUrlCheckAction runs against a wrapped response. Whatever the action wrote
 * is returned inside a RestResponse.
 */
package com.selnotix.kmss.sys.authorization.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.dto.HttpResponseWriterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.authorization.actions.SysAuthUrlCheckAction;
import com.selnotix.kmss.web.RestResponse;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/data/sys-authorization/sysAuthUrlCheck")
public class SysAuthUrlCheckController extends BaseController {
	/**
	 * One action instance serves every request. SysAuthUrlCheckAction declares no fields of its
	 * own.
	 */
	SysAuthUrlCheckAction action = new SysAuthUrlCheckAction();

	@ResponseBody
	@RequestMapping("checkUrlAuth")
	public RestResponse<?> checkUrlAuth(@RequestBody Map<String, Object> vo,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Object data = vo.get("data");
		// The action parses "data" from a JSON string, so a list from the body is first serialized
		// back to a string. A value that is already a string passes through unchanged.
		if (data instanceof List) {
			vo.put("data", new ObjectMapper().writeValueAsString(data));
		}
		HttpRequestParameterWrapper reqWrapper = ControllerHelper
				.buildRequestParameterWrapper(request, vo);
		HttpResponseWriterWrapper respWrapper = ControllerHelper
				.buildResponseWriterWrapper(response);
		// The action ignores the form and returns null. Its only output is what it writes into
		// respWrapper.
		action.checkUrlAuth(emptyMapping, null, reqWrapper, respWrapper);
		// The captured text is the action's JSON array. standardizeResult converts it before it is
		// wrapped as the successful response.
		return RestResponse.ok(ControllerHelper.standardizeResult(respWrapper.getWriteContent()));
	}
}
