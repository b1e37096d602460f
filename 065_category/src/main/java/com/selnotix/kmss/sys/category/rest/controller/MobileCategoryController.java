/*
 * Exposes four mobile category endpoints for permission data, path list, category list and search,
 * and each one delegates to a shared MobileCategoryAction. Every handler wraps the servlet request
 * and the posted body into a parameter wrapper. The action then leaves its output as the
 * "lui-source" attribute on that wrapper, and the handler standardizes that attribute and returns
 * it. The action receives emptyMapping and a null form, so it works only from what the wrapper
 * carries.
 */
package com.selnotix.kmss.sys.category.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.category.mobile.MobileCategoryAction;
import com.selnotix.kmss.web.RestResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/data/sys-category/mobileCategory")
public class MobileCategoryController extends BaseController {
	/**
	 * A single action instance is created with the controller and serves every request it handles.
	 */
	private MobileCategoryAction action = new MobileCategoryAction();

	// 权限
	@ResponseBody
	@RequestMapping(value="authData")
	public RestResponse<?> authData(@RequestBody Map query,
			HttpServletRequest request , HttpServletResponse response) throws Exception {
		// The action reads its input and writes its result through this wrapper rather than
		// through the raw servlet request.
		HttpRequestParameterWrapper requestWrapper = ControllerHelper.buildRequestParameterWrapper(request, query);
		action.authData(emptyMapping, null, requestWrapper,
				response);
		// The result is read from the wrapper only after the action returns, so this step must
		// stay after the action call or no data would be found.
		return result(request, ControllerHelper
				.standardizeResult(requestWrapper.getAttribute("lui-source")));
	}
	// 路径
	@ResponseBody
	@RequestMapping(value="pathList")
	public RestResponse<?> pathList(@RequestBody Map query,
			HttpServletRequest request , HttpServletResponse response) throws Exception {
		HttpRequestParameterWrapper requestWrapper = ControllerHelper.buildRequestParameterWrapper(request, query);
		action.pathList(emptyMapping, null, requestWrapper,
				response);
		return result(request, ControllerHelper
				.standardizeResult(requestWrapper.getAttribute("lui-source")));
	}
	// 分类
	@ResponseBody
	@RequestMapping(value="cateList")
	public RestResponse<?> cateList(@RequestBody Map query,
			HttpServletRequest request , HttpServletResponse response) throws Exception {
		HttpRequestParameterWrapper requestWrapper = ControllerHelper.buildRequestParameterWrapper(request, query);
		action.cateList(emptyMapping, null, requestWrapper,
				response);
		return result(request, ControllerHelper
				.standardizeResult(requestWrapper.getAttribute("lui-source")));
	}
	// 搜索
	@ResponseBody
	@RequestMapping(value="searchList")
	public RestResponse<?> searchList(@RequestBody Map query,
			HttpServletRequest request , HttpServletResponse response) throws Exception {
		HttpRequestParameterWrapper requestWrapper = ControllerHelper.buildRequestParameterWrapper(request, query);
		action.searchList(emptyMapping, null, requestWrapper,
				response);
		return result(request, ControllerHelper
				.standardizeResult(requestWrapper.getAttribute("lui-source")));
	}
}
