/*
 * Extends IExtendDataService with budget execution operations. Add and update take a JSONArray of
 * records, delete and match take one JSONObject, addFsscBudgetData takes an array, and every call
 * returns JSON.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IFsscCommonBudgetOperatService extends IExtendDataService {
	public JSONObject addFsscBudgetExecute(JSONArray jsonArray) throws Exception;
	
	public JSONObject deleteFsscBudgetExecute(JSONObject json) throws Exception;
	
	public JSONObject updateFsscBudgetExecute(JSONArray jsonArray) throws Exception;
	
	public JSONObject matchFsscBudgetExecute(JSONObject json) throws Exception;
	
	public JSONObject addFsscBudgetData(JSONArray json) throws Exception;
	
}
