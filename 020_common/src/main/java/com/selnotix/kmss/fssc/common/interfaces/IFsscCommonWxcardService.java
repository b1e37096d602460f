/*
 * Declares invoice status sync, both single and batch, a status update, and a call that finds an
 * invoice from a base64 card string.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import net.sf.json.JSONObject;

public interface IFsscCommonWxcardService {
	
	public void synStatusByInvoice(JSONObject jsno) throws Exception;
	
	public void updateInvoiceStatus(JSONObject jsno) throws Exception;
	
	public void batchSynStatusByInvoice(JSONObject jsno) throws Exception;
	
	// base64 获取微信电子卡包信息
	public JSONObject findInvoice(String cardextStr) throws Exception;
}
