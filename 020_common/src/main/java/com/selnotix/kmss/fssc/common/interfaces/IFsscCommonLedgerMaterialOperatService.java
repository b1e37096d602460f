/*
 * Extends IExtendDataService with material stock operations: matching stock, adding and updating
 * it from JSON arrays, deleting it, reading stock and demand information, and paging. getStockPage
 * returns void, so its result reaches the caller only through the Page passed in.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.sunbor.web.tag.Page;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IFsscCommonLedgerMaterialOperatService extends IExtendDataService {
	
	public JSONObject getStockInfo(JSONObject json) throws Exception;
	
	public JSONObject matchMaterialStock(JSONObject json) throws Exception;
	
	public JSONObject addMaterialStock(JSONArray jsonArray) throws Exception;
	
	public JSONObject deleteMaterialStock(JSONObject json) throws Exception;
	
	public JSONObject updateMaterialStock(JSONArray jsonArray) throws Exception;
	
	public JSONObject getMaterialStock(JSONObject json) throws Exception;
	
	public void getStockPage(Page page,JSONObject json) throws Exception;
	
	public JSONObject getDemandStockInfo(JSONObject json) throws Exception;
	
	public JSONArray findMaterialStockInfo(JSONObject json) throws Exception;
	
}
