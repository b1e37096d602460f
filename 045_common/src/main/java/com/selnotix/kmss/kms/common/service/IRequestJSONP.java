/*
 * Declares a single call that turns a request context into JSON data.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.actions.RequestContext;

import net.sf.json.JSON;

public interface IRequestJSONP {
	public JSON getDataJSON(RequestContext requestInfo) throws Exception;
}
