/*
 * Handles the getDataList request by wrapping the servlet request and its JSON body, fetching the
 * detail service bean by name, and asking it for a list built from the request. The base class
 * result method then combines the wrapper and the list into the RestResponse.
 */
package com.selnotix.kmss.sys.lbpm.engine.rest.controller;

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
@RequestMapping(value = "/data/sys-lbpm/lbpmProcessDefinitionDetail")
public class ProcessDefinitionDetailController extends BaseController {

    @ResponseBody
    @RequestMapping("getDataList")
    public RestResponse<?> getDataList(@RequestBody Map requestBody, HttpServletRequest request) throws Exception {        //NOSONAR
        HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
        // The bean is looked up in the Spring context by name on every call and cast to
        // IXMLDataBean, so a bean of another type fails here with ClassCastException.
        IXMLDataBean bean = (IXMLDataBean) SpringBeanUtil.getBean("lbpmProcessDefinitionDetailService");
        List detail = bean.getDataList(new RequestContext(request));
        return result(reqWrapper, detail);
    }
}
