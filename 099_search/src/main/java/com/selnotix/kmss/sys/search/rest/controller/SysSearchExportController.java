/*
 * Gathers three export dictionary lists into one response by calling the same data service three
 * times, with the type parameter set to isHasRtf, opt and sel in turn. Each list is stored in a
 * map under the type value it was fetched with, so the response has exactly those three keys.
 */
package com.selnotix.kmss.sys.search.rest.controller;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/data/sys-search/searchExport")
public class SysSearchExportController extends BaseController {

	@ResponseBody
	@RequestMapping(value = "getExportDict")
	public RestResponse<?> getExportDict(@RequestBody Map<String,Object> requestBody, HttpServletRequest request, HttpServletResponse response) throws Exception{

		Map<String,List> exportColumns = new HashMap<>();
		HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
		// The type parameter is overwritten before each call, and a fresh RequestContext is built
		// after each change, so the three calls run with different type values on the same
		// wrapper.
		reqWrapper.putParameter("type", "isHasRtf");
		RequestContext requestContext = new RequestContext(reqWrapper);
		IXMLDataBean sysSearchCateService = (IXMLDataBean) SpringBeanUtil.getBean("sysSearchResultExportDictService");
		List isHasRtf = sysSearchCateService.getDataList(requestContext);

		exportColumns.put("isHasRtf",isHasRtf);

		reqWrapper.putParameter("type", "opt");
		requestContext = new RequestContext(reqWrapper);
		List opt = sysSearchCateService.getDataList(requestContext);

		exportColumns.put("opt",opt);

		reqWrapper.putParameter("type", "sel");
		requestContext = new RequestContext(reqWrapper);
		List sel = sysSearchCateService.getDataList(requestContext);

		exportColumns.put("sel",sel);

		return result(reqWrapper, exportColumns);
	}
}
