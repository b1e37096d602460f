/*
 * Wraps commons-httpclient for plain requests. createClient gives a client with a multi-threaded
 * connection manager, so one client can serve several threads. The two create methods build GET
 * and POST methods that default to UTF-8. getDataByHttpClient runs such a method on a client and
 * returns the body of the answer.
 */
package com.selnotix.kmss.util;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * HTTP 请求工具类 (commons-httpclient)
 */
public class HttpClientUtil {

	public static HttpClient createClient() {
		return new HttpClient(new MultiThreadedHttpConnectionManager());
	}

	public static GetMethod createGetMethod(String url) {
		GetMethod get = new GetMethod(url);
		// UTF-8 becomes this method's default content charset, used for a body whose charset the
		// answer does not name.
		get.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		return get;
	}

	public static PostMethod createPostMethod(String url) {
		PostMethod post = new PostMethod(url);
		post.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		return post;
	}

	/**
	 * Runs the method and returns the body of the answer; an answer other than 200 throws.
	 */
	public static String getDataByHttpClient(HttpClient client, HttpMethod method)
			throws IOException {
		try {
			int status = client.executeMethod(method);
			if (status != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + status + ": " + method.getURI());
			}
			return method.getResponseBodyAsString();
		} finally {
			// This runs after the body is read, and also on a failed or non-200 answer, so the
			// connection always goes back to the manager.
			method.releaseConnection();
		}
	}
}
