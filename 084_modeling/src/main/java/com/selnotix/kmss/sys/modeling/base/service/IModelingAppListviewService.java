/*
 * List-view service that adds one request-based lookup, returning a JSONObject, to the list-view
 * base contract.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IModelingAppListviewService  extends IModelingAppListviewBaseService {

	JSONObject getInfosByModelId(HttpServletRequest request) throws Exception;

}
