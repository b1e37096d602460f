package com.selnotix.kmss.third.ywork.util;

import java.net.URLEncoder;

/**
 * Builds the ywork API addresses that take the access token, signed with the company secret
 * (SecretUtils) as the platform checks them.
 */
public class ApiUrlBuilder {

	/** The address that hands out the OSS credentials of the company. */
	public static String accessOSSTokeUrl(String accessToken, String secret, String version,
			String domain) throws Exception {
		String url = domain + "/oss/token?access_token=" + URLEncoder.encode(accessToken, "UTF-8")
				+ "&version=" + (version == null ? "" : URLEncoder.encode(version, "UTF-8"))
				+ "&timestamp=" + System.currentTimeMillis();
		return url + "&signature=" + SecretUtils.buildSignature(url, secret);
	}
}
