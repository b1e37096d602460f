/*
 * Adds to the form-right service a lookup of the workflow node that the current user handles,
 * keeping right-related state in one map stored on the request.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmservice.taglib.right.ProcessInfo;
import com.selnotix.kmss.sys.lbpmservice.taglib.right.SysFormRightDependLbpmService;
import com.selnotix.kmss.sys.lbpmservice.taglib.right.UserInfo;
import com.selnotix.kmss.sys.modeling.taglib.ModelingRightConfigTag;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 *  继承Service-处理低代码权限相关
 */
public class ModelingRightDependLbpmService extends SysFormRightDependLbpmService {
	private final static String rightContextKey = ModelingRightConfigTag.class.getName()+ ".context";

	/**
	 * Returns the first id, in processInfo's node order, for which the user is a handler, or null
	 * when there is no process or no node matches.
	 */
	public String getCurrentNodeId(ExtendForm form, HttpServletRequest request) {
		ProcessInfo processInfo = getProcessInfo(form, getRightContext(request));
		UserInfo userInfo = getUserInfo(getRightContext(request));
		if (processInfo.hasProcess()) {
			for (String nodeId : processInfo.getNodeIds()) {
				if (processInfo.isHandler(nodeId, userInfo)) {
					return nodeId;
				}
			}
		}
		return null;
	}
	
	@Override
	protected ProcessInfo getProcessInfo(ExtendForm form, Map<String, Object> context) {
		return super.getProcessInfo(form, context);
	}

	/**
	 * Creates and stores the map on first use, so both lookups in getCurrentNodeId and any later
	 * call in the same request share one instance.
	 */
	protected Map<String, Object> getRightContext(HttpServletRequest request) {
		@SuppressWarnings("unchecked")
		Map<String, Object> context = (Map<String, Object>) request.getAttribute(rightContextKey);
		if (context == null) {
			context = new HashMap<String, Object>();
			request.setAttribute(rightContextKey, context);
		}
		return context;
	}
}
