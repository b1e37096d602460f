/*
 * Declares proapp ledger operations: paging, reading ledger data, updating from a JSONArray,
 * deleting by id and type, and reading detail info.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import com.sunbor.web.tag.Page;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IFsscCommonProappService {
	public  void getProappPage(Page page,Map<String,String> map) throws Exception;
	
	/**
	 * Overloaded: this form takes a JSON object, while the later form takes a detail id string.
	 */
	public  JSONObject getProappLedgerData(JSONObject modelIdRecId) throws Exception;
	
	public void udpateProappLedger(JSONArray jsonArray) throws Exception;
		
	/**
	 * @param proappId
	 * @param modelType
	 * @throws Exception
	 */
	public void deleteProappLedger(String proappId,String modelType) throws Exception;
	
	/**
	 * @param detailId
	 * @throws Exception
	 */
	public JSONObject getProappLedgerData(String detailId) throws Exception;
	public JSONArray getProappDetailInfo(JSONObject jsnoObject) throws Exception;
}
