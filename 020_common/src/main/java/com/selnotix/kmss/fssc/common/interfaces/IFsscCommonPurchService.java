/*
 * Declares purch operations: reading detail info for an enquiry, writing an export of it to the
 * HTTP response, deleting to-dos for a model, and paging main records.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IFsscCommonPurchService {
	
	public JSONArray getPurchDetailInfo(String fdEnquiryId) throws Exception;
	
	public void exportPurchDetailInfo(HttpServletResponse response, String fdEnquiryId) throws Exception;
	
	public void deleteTodo(String modelId, String modelName) throws Exception;
	
	public void getPurchMainPage(Page page, JSONObject json) throws Exception;
	
}
