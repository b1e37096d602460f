/*
 * Adds one call to IExtendDataService that matches budgets from a JSON request and answers in
 * JSON.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import net.sf.json.JSONObject;

public interface IFsscCommonBudgetMatchService extends IExtendDataService {
	public JSONObject matchFsscBudget(JSONObject json) throws Exception;

}
