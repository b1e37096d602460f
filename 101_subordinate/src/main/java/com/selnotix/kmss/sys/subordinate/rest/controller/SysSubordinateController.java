/*
 * Serves the subordinate list as a REST call. The request body is merged into a parameter wrapper,
 * and the shared SysSubordinateAction runs its list step against it. The Page is then read back
 * from the wrapper's queryPage attribute and converted into a PageVO for the model class named by
 * the modelName parameter.
 */
package com.selnotix.kmss.sys.subordinate.rest.controller;

import com.selnotix.kmss.common.dto.HttpRequestParameterWrapper;
import com.selnotix.kmss.common.dto.PageVO;
import com.selnotix.kmss.common.dto.QueryRequest;
import com.selnotix.kmss.common.rest.controller.ColumnDatasController;
import com.selnotix.kmss.common.rest.util.ControllerHelper;
import com.selnotix.kmss.sys.subordinate.actions.SysSubordinateAction;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.web.RestResponse;
import com.sunbor.web.tag.Page;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/data/sys-subordinate/sysSubordinate")
public class SysSubordinateController extends ColumnDatasController {

	/**
	 * One action instance is held by the controller and reused for every request.
	 */
	private SysSubordinateAction action = new SysSubordinateAction();

	/**
	 * Maps model class names to the method name handed to convert; only the two entries below
	 * exist, so any other model yields null.
	 */
	private static final Map<String, String> modelPathMap = new HashMap<String, String>();

	static {
		modelPathMap.put(
				"com.selnotix.kmss.km.review.model.KmReviewMain", "list");
		modelPathMap.put(
				"com.selnotix.kmss.sys.task.model.SysTaskMain", "list");
	}

	@ResponseBody
	@RequestMapping(value = "list")
	public RestResponse<?> list(@RequestBody QueryRequest query,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpRequestParameterWrapper reqWrapper = ControllerHelper
				.buildRequestParameterWrapper(request, query);
		String modelName = reqWrapper.getParameter("modelName");
		action.list(emptyMapping, null, reqWrapper, response);
		String methodName = getMethodByModelName(modelName);
		// This attribute is read only after action.list has run, since that call is what fills it.
		Page queryPage = (Page) reqWrapper.getAttribute("queryPage");
		Class<?> clazz = ClassUtils.forName(modelName);
		PageVO pageVO = convert(reqWrapper, queryPage, clazz, methodName);
		return result(reqWrapper, pageVO);
	}

	private String getMethodByModelName(String modelName) {
		return modelPathMap.get(modelName);
	}
}
