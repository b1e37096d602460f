/*
 * Exposes the update action of MobileExtOperationAction as a REST endpoint. The action receives
 * the merged parameter wrapper and the raw servlet response, and it leaves its output in the
 * request attribute lui-source. That attribute is read back after the call, standardized, and
 * returned through result().
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.lbpmservice.mobile.MobileExtOperationAction;
import com.selnotix.kmss.web.RestResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmMobileExtOperation")
public class LbpmMobileExtOperationController extends BaseController {
    /**
     * Created once per controller instance and shared across all requests.
     */
    private MobileExtOperationAction action = new MobileExtOperationAction();

    @ResponseBody
    @RequestMapping("update")
    public RestResponse<?> update(@RequestBody Map requestBody,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
        action.update(emptyMapping, null, reqWrapper, response);
        // Reading lui-source only works after action.update, since that attribute is where the
        // action leaves its result on the wrapper.
        return result(reqWrapper, ControllerHelper.standardizeResult(reqWrapper.getAttribute("lui-source")));
    }
}
