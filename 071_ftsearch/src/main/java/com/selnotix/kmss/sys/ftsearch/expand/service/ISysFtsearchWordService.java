/*
 * Adds a history flag update by keyword, a history query returned as a json-lib JSONObject, and a
 * history clear; only the clear declares a checked exception.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

import net.sf.json.JSONObject;

public interface ISysFtsearchWordService extends IBaseService {

	public void updateHistoryFlag(String keyWord);

	public JSONObject queryHistorys();

	public void clearFtsearchWordHistrory() throws Exception;
}
