/*
 * Exposes a POST endpoint at /data/sys-right/rightDocChange/docRightUpdate that reads a
 * DocAuthForm from the JSON body and runs the document permission update action on it.
 */
package com.selnotix.kmss.sys.right.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.right.actions.RightDocChangeAction;
import com.selnotix.kmss.sys.right.forms.DocAuthForm;
import com.selnotix.kmss.web.RestResponse;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.config.ActionConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/data/sys-right/rightDocChange", method = RequestMethod.POST)
public class RightDocChangeController extends BaseController {

    /**
     * One action instance is created per controller and is shared by every request that controller
     * serves.
     */
    private final RightDocChangeAction action = new RightDocChangeAction();

    @ResponseBody
    @RequestMapping("docRightUpdate")
    public RestResponse<?> docRightUpdate(@RequestBody DocAuthForm vo, HttpServletRequest request,
                            HttpServletResponse response) throws Exception {
        // The wrapper combines the request with the parsed form and is handed to the action in
        // place of the raw request.
        HttpRequestParameterWrapper wrapper = ControllerHelper.buildRequestParameterWrapper(request, vo);
        action.docRightUpdate(new ActionMapping(new ActionConfig()), vo, wrapper, response);
        // The response is built from that same wrapper, after the action has returned.
        return result(wrapper);
    }
}
