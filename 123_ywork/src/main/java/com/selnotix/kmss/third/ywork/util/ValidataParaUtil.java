/*
 * Helpers for incoming SSO data: one URL-encodes a single value, and two decrypt a posted payload
 * with YWorkAESUtil and report the outcome in a map instead of throwing. Both decrypting methods
 * end by putting a Boolean under flag and a String under retMessage, and put the decoded data
 * under postDataArr when decoding succeeds. The older form splits the decrypted text into a String
 * array, while the newer one parses it as a net.sf.json JSONObject.
 */
package com.selnotix.kmss.third.ywork.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class ValidataParaUtil {

	public static String validata(String paramName, String paramValue) throws UnsupportedEncodingException {
		// Non-empty values are percent-encoded as UTF-8 form data, so a space becomes +; null or
		// empty input gives the empty string.
		if (StringUtils.isNotEmpty(paramValue)) {
			paramValue = URLEncoder.encode(paramValue, "UTF-8");
		} else {
			paramValue = "";
		}
		return paramValue;
	}

	/**
	 * SSO参数验证，返回解密参数
	 * 
	 * @param enyKey
	 * @param postData
	 * @return
	 */
	public static Map<String, Object> ssoParaValidata(String enyKey, String postData) {
		boolean flag = false;
		String retMessage = "";
		Map<String, Object> retMap = new HashMap<String, Object>();
		if (StringUtils.isNotEmpty(postData)) {
			try {
				String paraData = YWorkAESUtil.decrypt(postData, enyKey);
				// The regex splits on the literal separator #@$, and text without it gives a
				// one-element array holding the whole text.
				String[] postDataArr = paraData.split("#@\\$");
				if (postDataArr != null && postDataArr.length > 0) {
					flag = true;
					retMap.put("postDataArr", postDataArr);
				} else {
					retMessage = "解析传递的参数发生错误";
				}
			} catch (Exception e) {
				// Any exception from decrypting or splitting is reported here as text, leaving
				// flag false.
				retMessage = "SSO解密失败,异常信息:" + e.getMessage();
			}
		} else {
			retMessage = "传递的参数为NULL";
		}
		retMap.put("flag", flag);
		retMap.put("retMessage", retMessage);
		return retMap;
	}

	// 适应新版本新的jsonString
	public static Map<String, Object> ssoParaValidata4NewVersion(String enyKey, String postData) {
		boolean flag = false;
		String retMessage = "";
		Map<String, Object> retMap = new HashMap<String, Object>();
		if (StringUtils.isNotEmpty(postData)) {
			try {
				String paraData = YWorkAESUtil.decrypt(postData, enyKey);
				if (StringUtils.isNotEmpty(paraData)) {
					flag = true;
					// JSONObject.fromObject throws when the text is not a JSON object, and the
					// catch below turns that exception's message into retMessage.
					retMap.put("postDataArr", JSONObject.fromObject(paraData));
				} else {
					retMessage = "解析传递的参数发生错误,paraData=" + paraData;
				}
			} catch (Exception e) {
				retMessage = "SSO解密失败,异常信息:" + e.getMessage();
			}
		} else {
			retMessage = "传递的参数为NULL";
		}
		retMap.put("flag", flag);
		retMap.put("retMessage", retMessage);
		return retMap;
	}
}
