/*
 * Declares what the meeting module reads from an integration provider: an enabled flag, a URL, a
 * top organization as JSON, a token, an admin, and an app key and secret.
 */
package com.selnotix.kmss.km.imeeting.integrate.boen.interfaces;

import net.sf.json.JSONObject;

public interface IMeetingBoenProvider {

	boolean isEnabled() throws Exception;
	
	String getUrl()throws Exception;
	
	JSONObject getTopOrg()throws Exception;

	String getToken()throws Exception;
	
	String getAdmin()throws Exception;

	String getAppKey()throws Exception;
	
	String getAppSecret()throws Exception;
	
	
}
