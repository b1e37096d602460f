/*
 * Contract for portlet data: two JSON array producers driven by the request context, and a module
 * list selected by a current flag.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service;

import com.selnotix.kmss.common.actions.RequestContext;

import java.util.List;

import net.sf.json.JSONArray;

public interface ISysLbpmMonitorPortletService {

	JSONArray listPortlet(RequestContext request) throws Exception;

	JSONArray details(RequestContext request) throws Exception;

	List getModuleMap(boolean current);

}
