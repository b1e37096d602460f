/*
 * Passes flow queries straight to an injected IModelingAppFlowService and returns its JSON result
 * unchanged. The delegate arrives only through the setter, so findFlows needs that injection to
 * have happened first.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppFlowMainService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 流程查询
 */
public class ModelingAppFlowMainServiceImp extends BaseServiceImp implements IModelingAppFlowMainService {

	private IModelingAppFlowService modelingAppFlowService;

	public void setModelingAppFlowService(IModelingAppFlowService modelingAppFlowService) {
		this.modelingAppFlowService = modelingAppFlowService;
	}

	@Override
	public JSONObject findFlows(HttpServletRequest request) throws Exception {
		return modelingAppFlowService.findFlows(request);
	}
}
