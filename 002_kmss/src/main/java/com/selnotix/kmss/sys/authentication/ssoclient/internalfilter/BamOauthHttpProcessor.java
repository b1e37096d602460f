/*
 * Calls an OAuth2 authorization server in two steps. getAccessToken posts the authorization code
 * and the client credentials to the token path, and the caller then passes the access_token from
 * that reply to getUserInfo as a Bearer header. The three setters must run first, because getUrl
 * dereferences oauthUrl and the client fields go into the token request. Both calls share execute,
 * which turns the reply body into JSON.
 */
package com.selnotix.kmss.sys.authentication.ssoclient.internalfilter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * BamOauthFilter调用的OAuth2授权服务接口：以授权码换取access_token，再以access_token取用户信息
 */
public class BamOauthHttpProcessor {

	private static final String TOKEN_PATH = "/oauth/token";

	private static final String USER_INFO_PATH = "/oauth/userinfo";

	private String oauthUrl;

	private String clientId;

	private String clientSecret;

	public void setOauthUrl(String oauthUrl) {
		this.oauthUrl = oauthUrl;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	/**
	 * 授权码模式换取令牌，返回授权服务的JSON应答（含access_token）
	 */
	public JSONObject getAccessToken(String code) throws IOException {
		PostMethod method = new PostMethod(getUrl(TOKEN_PATH));
		method.addParameter("grant_type", "authorization_code");
		method.addParameter("code", code);
		method.addParameter("client_id", clientId);
		method.addParameter("client_secret", clientSecret);
		return execute(method);
	}

	/**
	 * 以令牌获取当前用户信息（含loginName）
	 */
	public JSONObject getUserInfo(String accessToken) throws IOException {
		GetMethod method = new GetMethod(getUrl(USER_INFO_PATH));
		method.setRequestHeader("Authorization", "Bearer " + accessToken);
		return execute(method);
	}

	/**
	 * Strips one trailing slash so the base and the path join without a double slash: a base of
	 * "/sso/" becomes "/sso/oauth/token".
	 */
	private String getUrl(String path) {
		String base = oauthUrl.trim();
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + path;
	}

	/**
	 * Each call uses a new HttpClient. The body is parsed whatever the status code, a missing or
	 * empty body gives null, and text that is not a JSON object makes fromObject throw. The
	 * connection is released in finally, even when reading fails.
	 */
	private JSONObject execute(HttpMethodBase method) throws IOException {
		try {
			new HttpClient().executeMethod(method);
			byte[] body = method.getResponseBody();
			if (body == null || body.length == 0) {
				return null;
			}
			return JSONObject.fromObject(new String(body, StandardCharsets.UTF_8));
		} finally {
			method.releaseConnection();
		}
	}

}
