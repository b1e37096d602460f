/*
 * Exposes the pressNodeIdJson action of LbpmHistoryWorkitemAction as a REST endpoint. Parameters
 * are merged into one wrapper, and the action writes its output into a capturing response wrapper
 * instead of the servlet response. The captured text is then standardized and returned through
 * result().
 */
package com.selnotix.kmss.sys.lbpmservice.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.dto.HttpResponseWriterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.lbpmservice.support.actions.LbpmHistoryWorkitemAction;
import com.selnotix.kmss.web.RestResponse;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-lbpmservice/lbpmHistoryWorkitem")
public class LbpmHistoryWorkitemController extends BaseController {
    /**
     * One action instance is created per controller instance and is shared by every request this
     * controller serves.
     */
    private LbpmHistoryWorkitemAction action = new LbpmHistoryWorkitemAction();

    @ResponseBody
    @RequestMapping("pressNodeIdJson")
    public RestResponse<?> pressNodeIdJson(@RequestBody Map requestBody,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        HttpRequestParameterWrapper reqWrapper = ControllerHelper.buildRequestParameterWrapper(request, requestBody);
        HttpResponseWriterWrapper responseWrapper = ControllerHelper.buildResponseWriterWrapper(response);
        // The inherited emptyMapping and a null form take the place of the action's usual mapping
        // and form arguments.
        action.pressNodeIdJson(emptyMapping, null, reqWrapper, responseWrapper);
        // Must run after the action, because getWriteContent returns only what the action wrote
        // into the wrapper.
        return result(reqWrapper, ControllerHelper.standardizeResult(responseWrapper.getWriteContent()));
    }
}
