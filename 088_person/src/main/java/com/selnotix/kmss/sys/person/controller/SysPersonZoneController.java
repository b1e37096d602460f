/*
 * Exposes two POST endpoints under one path. The first passes the request and its JSON body to the
 * person zone action's info step and returns what that step leaves in the "lui-source" attribute.
 * The second returns the role aliases from the current user's auth info, or an error response if
 * reading them throws.
 */
package com.selnotix.kmss.sys.person.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.rest.controller.BaseController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.person.actions.SysPersonZoneAction;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.RestResponse;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.config.ActionConfig;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/data/sys-person/sysPersonZone", method = RequestMethod.POST)
public class SysPersonZoneController extends BaseController {
	/**
	 * One action instance is shared by every call this controller instance handles.
	 */
	private final SysPersonZoneAction action = new SysPersonZoneAction();

	@ResponseBody
	@RequestMapping("info")
	public RestResponse<?> info(@RequestBody Map<String, Object> vo, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The wrapper is built from the servlet request and the posted body; it serves as the
		// action's input and is where its output is read back from below.
		HttpRequestParameterWrapper wrapper = ControllerHelper.buildRequestParameterWrapper(request, vo);
		// The action receives a mapping with an empty config and a null form. Its result is not
		// returned but left on the wrapper as an attribute.
		action.info(new ActionMapping(new ActionConfig()), null, wrapper, response);
		return result(wrapper, ControllerHelper.standardizeResult(wrapper.getAttribute("lui-source")));
	}

	@ResponseBody
	@RequestMapping("getAuthRoleAliases")
	public RestResponse<?> getAuthRoleAliases(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		List authRoleAliases;
		try {
			// Any exception thrown while walking this chain is caught and turned into an error
			// response carrying the exception text, rather than propagating.
			authRoleAliases = UserUtil.getKMSSUser().getUserAuthInfo().getAuthRoleAliases();
		} catch (Exception e) {
			log.error("无法获取当前用户所拥有的角色", e);
			return RestResponse.error(e.toString());
		}
		// On success the raw alias list is wrapped with the request into the standard response.
		return result(request, authRoleAliases);
	}
}
