/*
 * Declares a bank payment service: choosing a business mode, paying to public and private
 * accounts, and querying payment status one at a time or in bulk for each kind. Payment and query
 * calls take and return JSON. getUrlAndLoginName returns a string map, and getIsPaymentAuth
 * returns a boolean flag.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import java.util.Map;

import net.sf.json.JSONObject;

import org.hibernate.HibernateException;

public interface IFsscCommonCmbService {
	
	public JSONObject getBusinessMode(JSONObject json) throws Exception;
	
	public JSONObject payCmbBankToPublic(JSONObject json) throws Exception;
	
	public JSONObject payCmbBankToPrivate(JSONObject json) throws Exception;
	
	public JSONObject queryPublicPayStatuts(JSONObject json) throws Exception;
	
	public JSONObject queryPublicPayStatutsAll(JSONObject json) throws Exception;
		
	public JSONObject queryPrivatePayStatuts(JSONObject json) throws Exception;
	
	public JSONObject queryPrivatePayStatutsAll(JSONObject json) throws Exception;
	
	public Map<String,String> getUrlAndLoginName() throws Exception;
	
	public boolean getIsPaymentAuth() throws Exception;
	
	public JSONObject getDefaultBusinessMode(JSONObject json) throws Exception;
	
	public JSONObject getFdCityProvin(String cityName) throws HibernateException, Exception;
	
}
