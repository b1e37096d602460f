/*
 * Declares two map lookups driven by request parameters: an address for a coordinate, and nearby
 * places.
 */
package com.selnotix.kmss.sys.mobile.service;

import com.selnotix.kmss.common.actions.RequestContext;

import net.sf.json.JSONObject;

public interface ISysMobileBaiduMapService {

	public JSONObject getLocation(RequestContext request);
	
	public JSONObject getPois(RequestContext request);
}
