/*
 * Produces JSON data for the current request context, and may throw any exception.
 */
package com.selnotix.kmss.kms.common.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;

import net.sf.json.JSON;

public interface IKmsDataBean {

	public JSON getDataJSON(RequestContext requestContext) throws Exception;

}
