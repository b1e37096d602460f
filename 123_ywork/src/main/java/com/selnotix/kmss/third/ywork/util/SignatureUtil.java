/*
 * Hashes a URL, its parameters sorted by name and a secret with SecretUtils.shaEncode, laying them
 * out differently from SecretUtils.buildSignature.
 */
package com.selnotix.kmss.third.ywork.util;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SignatureUtil {
	private static final Log logger = LogFactory.getLog(SignatureUtil.class);

	/**
	 * 创建签名SHA1
	 * 
	 * @param secret
	 * @param url
	 * @param paraMap
	 * @return
	 */
	public static String makeSignature(String secret, String url, Map<String, String> paraMap) {
		// A null map is logged and gives null; an empty map still hashes the url followed by
		// secret=<secret>.
		if (paraMap != null) {
			Object[] ArrTmp = paraMap.keySet().toArray();
			Arrays.sort(ArrTmp);
			StringBuffer paraString = new StringBuffer();
			for (int i = 0; i < ArrTmp.length; i++) {
				String key = ArrTmp[i].toString();
				paraString.append(key).append("=").append(paraMap.get(key)).append("&");
			}
			// For url u, map {b=2, a=1} and secret S, the hashed text is ua=1&b=2&secret=S.
			// Nothing separates the url from the first pair, and a null value is written as the
			// text null.
			String newUrl = url + paraString.toString() + "secret=" + secret;
			return SecretUtils.shaEncode(newUrl);
		} else {
			logger.info("SignatureUtil.makeSignature  parameter is null");
			return null;
		}
	}
}
