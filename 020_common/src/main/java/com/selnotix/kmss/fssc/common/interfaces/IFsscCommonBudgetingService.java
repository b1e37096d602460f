/*
 * Adds one argument-free call to IExtendDataService that updates budgeting status and returns
 * JSON.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

import net.sf.json.JSONObject;

public interface IFsscCommonBudgetingService extends IExtendDataService {
	
	public JSONObject updateBudgetingStatus() throws Exception;

}
