/*
 * Provider contract for an enabled flag, a URL and a token returned as JSON.
 */
package com.selnotix.kmss.km.imeeting.integrate.kk.interfaces;

import net.sf.json.JSONObject;

public interface IMeetingKKProvider {
	
	boolean isEnabled() throws Exception;
	
	String getUrl()throws Exception;
	
    JSONObject getToken()throws Exception;
    
}
