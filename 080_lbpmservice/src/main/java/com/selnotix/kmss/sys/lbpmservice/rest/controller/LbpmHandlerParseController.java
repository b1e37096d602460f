/*
 * Serves a REST endpoint that returns handler parse results as a list. Body and servlet parameters
 * are merged into one wrapper and wrapped in a RequestContext. The context is passed to the
 * lbpmHandlerParseService bean through its IXMLDataBean getDataList, and the raw list is returned
 * through the inherited result().
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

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

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmHandlerParse")
public class LbpmHandlerParseController extends BaseController {

    @ResponseBody
    @RequestMapping("getDataList")
    public RestResponse<?> getDataList(@RequestBody Map requestBody,
                                    HttpServletRequest request) throws Exception {
        HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
        // Fetched by bean name per request; the cast ties the bean to the IXMLDataBean contract.
        IXMLDataBean lbpmHandlerParseService = (IXMLDataBean) SpringBeanUtil.getBean("lbpmHandlerParseService");
        // The list passes to result() unchanged, with no element typing or filtering done here.
        List dataList = lbpmHandlerParseService.getDataList(new RequestContext(reqWrapper));
        return result(reqWrapper, dataList);
    }

}
