/*
 * Data source that builds a JSON result from the current request context.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.common.actions.RequestContext;

import net.sf.json.JSON;

public interface IJSONDataBean {

    JSON getDataJSON(RequestContext requestContext) throws Exception;

}
