/*
 * Declares a base service whose configs and getConfigList methods each return a net.sf.json
 * JSONArray.
 */
package com.selnotix.kmss.sys.person.service;

import com.selnotix.kmss.common.service.IBaseService;

import net.sf.json.JSONArray;

public interface ISysPersonMlinkCategoryService extends IBaseService {

	public JSONArray configs() throws Exception;

	public JSONArray getConfigList() throws Exception;

}
