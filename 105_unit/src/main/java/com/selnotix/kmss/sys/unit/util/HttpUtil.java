/*
 * Makes HTTP calls to the data center. It offers a client with connect and read time-outs, and
 * sends a GET or a POST (with a UTF-8 body) with headers. The client is built once with
 * createHttpClient and passed to each call; every response is handed back to the caller.
 */
package com.selnotix.kmss.sys.unit.util;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * HTTP calls to the data center: a client with connect and read time-outs, and a GET or a POST
 * (UTF-8 body) with headers.
 */
public class HttpUtil {

	/**
	 * Thirty seconds, used for the connect time-out, the wait for a pooled connection and the
	 * socket read time-out.
	 */
	private static final int TIMEOUT_MILLIS = 30000;

	public static CloseableHttpClient createHttpClient(String url) {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
				.setConnectionRequestTimeout(TIMEOUT_MILLIS).setSocketTimeout(TIMEOUT_MILLIS)
				.build();
		return HttpClients.custom().setDefaultRequestConfig(config).build();
	}

	public static CloseableHttpResponse doSynchGet(CloseableHttpClient client, String url,
			Map<String, String> headers) throws IOException {
		HttpGet get = new HttpGet(url);
		// Null headers send none; setHeader replaces an earlier header of the same name.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				get.setHeader(header.getKey(), header.getValue());
			}
		}
		// The caller owns the response and must close it to free the connection.
		return client.execute(get);
	}

	public static CloseableHttpResponse doSynchPost(CloseableHttpClient client, String url,
			String content, Map<String, String> headers) throws IOException {
		HttpPost post = new HttpPost(url);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				post.setHeader(header.getKey(), header.getValue());
			}
		}
		// Null content sends the POST with no body; otherwise the text is encoded in UTF-8.
		if (content != null) {
			post.setEntity(new StringEntity(content, "UTF-8"));
		}
		return client.execute(post);
	}
}
