/*
 * Exposes the handlers action of MobileNoticeHandlerAction as a REST endpoint for looking up
 * notice handlers. The action receives the merged parameter wrapper and the servlet response, and
 * it stores its output in the lui-source request attribute. After the call that attribute is
 * standardized and returned through result().
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.lbpmservice.mobile.MobileNoticeHandlerAction;
import com.selnotix.kmss.web.RestResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmNoticeHandler")
public class LbpmNoticeHandlerController extends BaseController {
    /**
     * A single action instance lives with the controller and serves every request.
     */
    private MobileNoticeHandlerAction action = new MobileNoticeHandlerAction();

    @ResponseBody
    @RequestMapping("getHandlers")
    public RestResponse<?> getHandlers(@RequestBody Map requestBody,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
        action.handlers(emptyMapping, null, reqWrapper, response);
        // Depends on the call above having set lui-source on this wrapper.
        return result(reqWrapper, ControllerHelper.standardizeResult(reqWrapper.getAttribute("lui-source")));
    }
}
