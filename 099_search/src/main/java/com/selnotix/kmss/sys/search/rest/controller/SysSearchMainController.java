/*
 * Returns the search main configuration list. It runs SysSearchMainAction.listConfig against the
 * request wrapper, then returns the lui-source attribute that call leaves, passed through
 * ControllerHelper.standardizeResult.
 */
package com.selnotix.kmss.sys.search.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.search.actions.SysSearchMainAction;
import com.selnotix.kmss.web.RestResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/data/sys-search/searchMain")
public class SysSearchMainController extends BaseController {

	/**
	 * One action instance serves every request to this controller.
	 */
	private SysSearchMainAction action = new SysSearchMainAction();

	@ResponseBody
	@RequestMapping(value = "listConfig")
	public RestResponse<?> listConfig(@RequestBody Map<String,Object> requestBody,HttpServletRequest request, HttpServletResponse response) throws Exception {

		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		action.listConfig(emptyMapping, null, reqWrapper, response);

		// The lui-source attribute is read only after listConfig has run, and it goes through
		// standardizeResult before result() wraps it.
		return result(reqWrapper, ControllerHelper.standardizeResult(reqWrapper.getAttribute("lui-source")));
	}

}
