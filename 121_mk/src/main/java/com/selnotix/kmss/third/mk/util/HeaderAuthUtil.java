/*
 * Builds a header name and value pair that identifies this application to cloud services. The
 * configured app name is AES-encrypted with a key and IV cut from the configured secret, then
 * hex-encoded.
 */
package com.selnotix.kmss.third.mk.util;

import com.selnotix.kmss.sys.restservice.client.cloud.EkpCloudConstants;
import com.selnotix.kmss.sys.restservice.client.util.ConfigUtil;
import com.selnotix.kmss.web.filter.security.CryptoUtil;

import org.springframework.security.crypto.codec.Hex;

public class HeaderAuthUtil implements EkpCloudConstants{

	public static String[] getHeaderAuthInfo() throws Exception {
		// 请求头中携带的参数名
		String header_name = ConfigUtil.getKmssConfigString("ekp.cloud.security.headername", "X-SERVICE-NAME");
		// 密钥
		String key = ConfigUtil.getKmssConfigString("ekp.cloud.security.secretkey");
		// 当前应用名
		String appname = ConfigUtil.getKmssConfigString("ekp.cloud.expose.appname", "origin-ekp");
		
		// The padding makes the string at least 32 characters long, so both substrings exist. For
		// example, key "k1" gives the AES key "k1abcdefghijklmn" and the IV "opqrstuvwxyz1234".
		String tempStr = key+"abcdefghijklmnopqrstuvwxyz1234567890";
		String truePw = tempStr.substring(0,16);
		String ivParameter = tempStr.substring(16,32);
		
		String encryptedData = CryptoUtil.aesEncrypt(truePw, ivParameter, appname);
		// Each byte of the encrypted string becomes two hex characters.
		encryptedData =  new String(Hex.encode(encryptedData.getBytes()));
		return new String[] {header_name, encryptedData};
	}
}
