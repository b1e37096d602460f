package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Returns the first entry of the example's stored "exampleData" JSON array whose "dataId" equals
 * the given id. It scans in order and returns null when nothing matches.
 */
public class LbpmSimulationExampleUtil {
	
	public JSONObject getData(LbpmSimulationExample lbpmSimulationExample,String dataId){
		JSONObject result = null;
		JSONObject exampleData = JSONObject.fromObject(lbpmSimulationExample.getFdExampleData());
		JSONArray data = exampleData.getJSONArray("exampleData");
		for(int i=0; i<data.size(); i++){
			if(data.getJSONObject(i).get("dataId").equals(dataId)){
				result = data.getJSONObject(i);
				break;
			}
		}
		return result;
	}

}
