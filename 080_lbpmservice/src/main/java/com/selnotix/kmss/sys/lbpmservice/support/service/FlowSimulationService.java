/*
 * Declares a service that analyses a formula taken from request data and returns the outcome as
 * JSON.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

import net.sf.json.JSONObject;

public interface FlowSimulationService extends IBaseService {

	public JSONObject formulaAnalysis(RequestContext request) throws Exception;

}
