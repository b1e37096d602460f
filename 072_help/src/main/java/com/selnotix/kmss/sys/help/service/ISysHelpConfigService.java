/*
 * Config service adding module listings as JSON arrays, a bulk update from an array of URLs, and
 * lookups of config by request and URL returning either a JSON object or a boolean.
 */
package com.selnotix.kmss.sys.help.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ISysHelpConfigService extends IExtendDataService {

	JSONArray getAllModule() throws Exception;

	JSONArray getAllModuleCri() throws Exception;

	void updateUrlData(String[] urls) throws Exception;

	JSONObject findConfigByUrl(HttpServletRequest request, String url) throws Exception;

	boolean findConfigByUrlBtn(HttpServletRequest request, String url)
			throws Exception;

}
