package com.selnotix.kmss.sys.mobile.util;

import com.selnotix.kmss.util.HttpClientUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GET requests to the map web service, whose answers are JSON objects.
 */
public class BaiduMapHttpClientUtil {

	private static final Log logger = LogFactory.getLog(BaiduMapHttpClientUtil.class);

	/**
	 * Returns the answer as a JSON object, or null when the request fails or the answer is empty.
	 */
	public static JSONObject httpGet(String url) {
		try {
			String body = HttpClientUtil.getDataByHttpClient(HttpClientUtil.createClient(),
					HttpClientUtil.createGetMethod(url));
			if (StringUtil.isNull(body)) {
				return null;
			}
			return JSONObject.fromObject(body);
		} catch (Exception e) {
			logger.error("请求地图服务出错：" + url, e);
			return null;
		}
	}
}
