/*
 * Sends one GET with optional HTTP Basic credentials and returns the body decoded as UTF-8 and
 * trimmed. Any status other than 200 throws IOException.
 */
package com.selnotix.kmss.sys.authentication.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * 单点登录接口调用使用的HTTP工具
 */
public abstract class HttpClientUtil {

	/**
	 * 以HTTP Basic认证（帐号、密码）发送GET请求，返回响应内容
	 * 
	 * @throws IOException 请求失败或响应状态不是200
	 */
	public static String httpGet(String url, String account, String password)
			throws IOException {
		HttpClient client = new HttpClient();
		GetMethod method = new GetMethod(url);
		try {
			if (account != null) {
				// The header is sent only when an account is given. A null password is sent as
				// empty: account "a" encodes "a:".
				String auth = account + ":" + (password == null ? "" : password);
				method.setRequestHeader("Authorization", "Basic " + Base64
						.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
			}
			int status = client.executeMethod(method);
			byte[] body = method.getResponseBody();
			// The body is read before the status check so the error message can include it.
			String result = body == null ? null : new String(body, StandardCharsets.UTF_8).trim();
			if (status != HttpStatus.SC_OK) {
				throw new IOException("GET " + url + " failed: " + method.getStatusLine() + " " + result);
			}
			return result;
		} finally {
			method.releaseConnection();
		}
	}

}
