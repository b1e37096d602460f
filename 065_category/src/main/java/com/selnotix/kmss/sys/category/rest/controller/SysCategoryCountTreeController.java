/*
 * Accepts POST requests for a category count tree and hands them to an injected count-tree
 * service. It returns that service's list of tree nodes wrapped in an ok response. The typed
 * request body reaches the service twice: once directly, and once inside a parameter wrapper built
 * with the servlet request.
 */
package com.selnotix.kmss.sys.category.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.category.rest.vo.SysCategoryCountTreeRequest;
import com.selnotix.kmss.sys.category.rest.vo.SysCategoryCountTreeVO;
import com.selnotix.kmss.sys.category.service.ISysCategoryCountTreeService;
import com.selnotix.kmss.web.RestResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/data/sys-category/sysCategoryCountTree", method = { RequestMethod.POST })
public class SysCategoryCountTreeController extends BaseController {
    // Filled only through the setter below, so it stays null until that setter is called, and
    // listTree depends on it.
    private ISysCategoryCountTreeService sysCategoryCountTreeService;

    public void setSysCategoryCountTreeService(ISysCategoryCountTreeService sysCategoryCountTreeService) {
        this.sysCategoryCountTreeService = sysCategoryCountTreeService;
    }

    // The class-level mapping limits this handler to POST, and the JSON body binds to a
    // SysCategoryCountTreeRequest.
    @RequestMapping("listTree")
    @ResponseBody
    public RestResponse<List<SysCategoryCountTreeVO>> listTree(@RequestBody SysCategoryCountTreeRequest query, HttpServletRequest request) throws Exception {
        HttpRequestParameterWrapper requestWrapper = ControllerHelper.buildRequestParameterWrapper(request, query);
        return RestResponse.ok(sysCategoryCountTreeService.listTree(query, requestWrapper) );
    }
}
