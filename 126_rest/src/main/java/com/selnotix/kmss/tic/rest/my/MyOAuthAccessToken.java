/*
 * Requests an OAuth token with the client-credentials grant by posting a form-encoded body, and
 * returns the whole JSON response as text, or an empty string when the request throws.
 */
package com.selnotix.kmss.tic.rest.my;

import com.selnotix.kmss.tic.rest.client.api.IOAuthAccessToken;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 获取oAuth下的AccessToken
 */
public class MyOAuthAccessToken implements IOAuthAccessToken {

	@Override
	public String getAccessToken() {
		
		String url = "https://openapi.italent.cn/OAuth/Token";//请求地址
		
		try {
			String app_id = "YOUR_APP_ID";
			String tenant_id = "YOUR_TENANT_ID";
			String secret = "YOUR_SECRET";
			// The four fields are joined as key=value pairs separated by &, which matches the form
			// content type set below.
			String body = "app_id=" + app_id + "&" + "tenant_id=" + tenant_id
					+ "&" + "grant_type=" + "client_credentials" + "&"
					+ "secret=" + secret;
			
			int timeout = 5000;
			Map<String, String> map = new HashMap<String, String>();
			map.put("Content-Type", "application/x-www-form-urlencoded");
			JSONObject json = MyCustHttpClientUtil.httpPost(url, body, timeout, map);

			// Callers get the entire JSON text, not only the token field, and must extract the
			// token themselves.
			return json.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only after an exception, so callers should treat an empty string as failure.
		return "";
		
	}
	
}
