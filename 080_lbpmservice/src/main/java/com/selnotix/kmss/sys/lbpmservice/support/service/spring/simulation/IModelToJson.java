package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation;

import net.sf.json.JSONObject;

/**
 * Implemented by objects that can render their own state as a JSONObject.
 */
public  interface IModelToJson {
	public abstract JSONObject toJson();
}
