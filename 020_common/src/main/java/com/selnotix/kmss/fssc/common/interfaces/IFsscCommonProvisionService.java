package com.selnotix.kmss.fssc.common.interfaces;

import com.sunbor.web.tag.Page;

import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * findProvisionPage builds and returns its own Page instead of filling one.
 */
public interface IFsscCommonProvisionService {
	/**
	 * 
	 * @param modelIdRecId 申请人或operator
	 * @return
	 * @throws Exception
	 */
	public  JSONObject getProvisionLedgerData(JSONObject modelIdRecId)  throws Exception;
	/**
	 * @param modelId
	 * @param modelName
	 * @throws Exception
	 */
	public void deleteProvisionLedger(String modelId, String modelName)  throws Exception;
	/**
	 * @param jsonArray
	 * @throws Exception
	 */
	public void addProvisionLedger(JSONArray jsonArray)  throws Exception;
	
	/**
	 * Takes an Object-valued map, unlike the JSON inputs of the other methods.
	 */
	public void addProvisionByProapp(Map<String,Object> nMap)  throws Exception;
	/**
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public Page findProvisionPage(JSONObject json)  throws Exception;
}
