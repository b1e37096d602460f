package com.selnotix.kmss.tic.rest.my;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import net.sf.json.JSONObject;

/**
 * HTTP calls of the custom token classes in this package.
 */
public class MyCustHttpClientUtil {

	/**
	 * POSTs body (UTF-8) with the given headers; timeout (ms) applies to connecting and reading.
	 * Returns the response body as JSON.
	 */
	public static JSONObject httpPost(String url, String body, int timeout,
			Map<String, String> headers) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setConfig(RequestConfig.custom().setConnectTimeout(timeout)
				.setSocketTimeout(timeout).build());
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				post.setHeader(h.getKey(), h.getValue());
			}
		}
		post.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse response = client.execute(post)) {
			return JSONObject.fromObject(
					EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
		}
	}
}
