/*
 * Declares three calls: creating suppliers from a JSON array, looking up quotes by supplier id,
 * and looking up a supplier department.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IFsscCommonSupplierService {

	JSONObject createSupplier(JSONArray json) throws Exception;
	
	public JSONArray getQuoteInfo(String supplierId) throws Exception;
	
	public String getSupplierDept() throws Exception;
}
