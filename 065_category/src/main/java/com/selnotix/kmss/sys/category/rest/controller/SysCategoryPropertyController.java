/*
 * Serves category property tree data by looking up the bean named "sysCategoryPropertyTreeService"
 * on each call and asking it for a data list. That list is built from the servlet request and the
 * posted body, and it is standardized before being returned.
 */
package com.selnotix.kmss.sys.category.rest.controller;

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
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-category/sysCategoryProperty")
public class SysCategoryPropertyController extends BaseController {

	@ResponseBody
	@RequestMapping("getDataList")
	public RestResponse<?> getDataList(@RequestBody Map query,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpRequestParameterWrapper requestWrapper = ControllerHelper.buildRequestParameterWrapper(request, query);
		// Looked up by name at request time and cast to IXMLDataBean, so a bean of another type
		// fails here with ClassCastException.
		IXMLDataBean sysCategoryPropertyTreeService = (IXMLDataBean) SpringBeanUtil
				.getBean("sysCategoryPropertyTreeService");

		// The wrapper is placed inside a RequestContext, the input form that IXMLDataBean takes.
		List dataList = sysCategoryPropertyTreeService
				.getDataList(new RequestContext(requestWrapper));
		return result(request, ControllerHelper.standardizeResult(dataList));
	}
}
