/*
 * Declares one lookup that returns a purch supplier as JSON, found by vendor id.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import net.sf.json.JSONObject;

public interface IFsscCommonPurchSupplierService {
	
	public JSONObject getPurchSupplierById(String fdVendorId) throws Exception;
	
}
