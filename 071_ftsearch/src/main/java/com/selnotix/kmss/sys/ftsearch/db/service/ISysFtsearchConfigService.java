/*
 * Service contract for full-text search listings and configuration. Search configuration lists
 * come in two forms: a List built from a RequestContext, and a no-argument form that returns a
 * String. Other methods search by a word and servlet request, or return model details as a Map for
 * a configuration and model name.
 */
package com.selnotix.kmss.sys.ftsearch.db.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ISysFtsearchConfigService extends IBaseService {

	public List getListSearch(RequestContext requestContext) throws Exception;

	public List getListSearchConfig(RequestContext requestContext)
			throws Exception;

	public List getListSearchConfigNull(RequestContext requestContext)
			throws Exception;

	public String getListSearchConfig() throws Exception;

	public String getListSearchConfigNull() throws Exception;

	public List getListSearch(String searchWord, HttpServletRequest request)
			throws Exception;

	public Map getOutModelInfo(String configName, String modelName)
			throws Exception;

	public List getListOloneSearchConfig(RequestContext requestContext)
			throws Exception;

	public Map<String, String> getModelUrlListOloneSearchConfig(
			RequestContext requestContext) throws Exception;
}
