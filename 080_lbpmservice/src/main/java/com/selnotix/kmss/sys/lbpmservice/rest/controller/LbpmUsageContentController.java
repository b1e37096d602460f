/*
 * Returns the list of common-opinion content entries. The endpoint reads no body and builds a
 * RequestContext directly from the servlet request. It passes the context to a data bean fetched
 * by name on each call and hands the resulting list, with the request, to the inherited result
 * method.
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 获取常用意见内容列表
 **/
@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmUsageContent")
public class LbpmUsageContentController extends BaseController {

	@ResponseBody
	@RequestMapping("getDataList")
	public RestResponse<?> getDataList(HttpServletRequest request) throws Exception {
		IXMLDataBean lbpmUsageContentService = (IXMLDataBean) SpringBeanUtil.getBean("lbpmUsageContentService");
		List dataList = lbpmUsageContentService.getDataList(new RequestContext(request));
		return result(request, dataList);
	}
}
