/*
 * Declares payment lookups by model name and id, a suspended-payment lookup of the same shape, and
 * paging of contract use details.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import com.sunbor.web.tag.Page;

import java.util.Map;

import net.sf.json.JSONObject;

public interface IFsscCommonPaymentService {
	
	public Map<String,Object> getPaymentInfo(String modelName, String modelId) throws Exception;
	
	public Map<String,Object> getPaymentSuspendInfo(String modelName, String modelId) throws Exception;

	public void getContractUseDetailPage(Page page, JSONObject json)
			throws Exception;
}
