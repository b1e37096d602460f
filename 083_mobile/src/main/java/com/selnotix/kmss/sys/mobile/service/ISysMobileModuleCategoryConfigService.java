/*
 * Declares lookups of mobile module category configuration: one stored record by model name, and a
 * JSON view of category entries.
 */
package com.selnotix.kmss.sys.mobile.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.mobile.model.SysMobileModuleCategoryConfig;

import net.sf.json.JSONObject;

public interface ISysMobileModuleCategoryConfigService extends IBaseService {
	public SysMobileModuleCategoryConfig findCateCfgByModelName(
			String fdModelName) throws Exception;

	public JSONObject findCateCfg() throws Exception;
}
