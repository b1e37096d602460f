/*
 * Declares a base service contract with one operation that reads an HTTP request and returns a
 * JSON object.
 */
package com.selnotix.kmss.sys.modeling.main.service;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IModelingAppFlowMainService extends IBaseService {

	public JSONObject findFlows(HttpServletRequest request) throws Exception;

}
