/*
 * Sends GET and POST calls through one Apache HttpClient built from a RestConfigStorage and
 * returns response bodies as text. initHttp must run first: it stores the configuration, derives
 * the optional proxy and builds the client that get, post and getAccessToken share. Both get and
 * post funnel into execute, which applies timeouts, proxy and configured headers to each request,
 * then turns any I/O failure into a RestErrorException. Access tokens are cached in the
 * configuration storage and refreshed either from a token URL or from a pluggable class. The
 * RequestHttp getters hand the same client and proxy to request executors.
 */
package com.selnotix.kmss.tic.rest.client.api.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;
import com.selnotix.kmss.tic.rest.client.api.IOAuthAccessToken;
import com.selnotix.kmss.tic.rest.client.api.RestApiService;
import com.selnotix.kmss.tic.rest.client.config.RestConfigStorage;
import com.selnotix.kmss.tic.rest.client.error.RestError;
import com.selnotix.kmss.tic.rest.client.error.RestErrorException;
import com.selnotix.kmss.tic.rest.client.error.RestErrorKeys;
import com.selnotix.kmss.tic.rest.client.http.RequestHttp;
import com.selnotix.kmss.tic.rest.client.http.apache.DefaultApacheHttpClientBuilder;
import com.selnotix.kmss.tic.rest.client.http.apache.Utf8ResponseHandler;
import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * REST调用客户端 over Apache HttpClient: the stored headers go with every request, a status of
 * 300 or more is a RestErrorException.
 */
public class RestApiServiceImpl implements RestApiService, RequestHttp<CloseableHttpClient, HttpHost, RestErrorKeys> {

	/**
	 * Field names that RestError.fromJson reads from this API's error texts.
	 */
	private static final RestErrorKeys ERROR_KEYS = new RestErrorKeys("errcode", "errmsg");

	/**
	 * Null until initHttp; get, post and getAccessToken dereference it, so initHttp must run
	 * first.
	 */
	private RestConfigStorage configStorage;

	private CloseableHttpClient httpClient;

	/**
	 * Stays null without a proxy host; setProxy(null) in execute then means a direct connection.
	 */
	private HttpHost httpProxy;

	@Override
	public void initHttp(RestConfigStorage configStorage) {
		this.configStorage = configStorage;
		if (StringUtil.isNotNull(configStorage.getHttpProxyHost())) {
			httpProxy = new HttpHost(configStorage.getHttpProxyHost(), configStorage.getHttpProxyPort());
		}
		httpClient = configStorage.getApacheHttpClientBuilder().build();
	}

	@Override
	public String get(String url, String queryParam, TicCoreLogMain log) throws RestErrorException {
		if (queryParam != null) {
			url += (url.indexOf('?') == -1 ? "?" : "&") + queryParam;
		}
		return execute(new HttpGet(url));
	}

	@Override
	public String post(String url, String postData, TicCoreLogMain log) throws RestErrorException {
		HttpPost httpPost = new HttpPost(url);
		if (postData != null) {
			// A null postData sends a POST with no body.
			httpPost.setEntity(new StringEntity(postData, StandardCharsets.UTF_8));
		}
		return execute(httpPost);
	}

	private String execute(HttpRequestBase request) throws RestErrorException {
		RequestConfig.Builder config = RequestConfig.custom().setProxy(httpProxy);
		// Timeouts of zero or less are left unset, so the client's own defaults apply.
		if (configStorage.getConnectionRequestTimeout() > 0) {
			config.setConnectionRequestTimeout(configStorage.getConnectionRequestTimeout());
		}
		if (configStorage.getConnectionTimeout() > 0) {
			config.setConnectTimeout(configStorage.getConnectionTimeout());
		}
		if (configStorage.getSoTimeout() > 0) {
			config.setSocketTimeout(configStorage.getSoTimeout());
		}
		request.setConfig(config.build());
		// 头部: a JSON array of "name:value"
		if (StringUtil.isNotNull(configStorage.getHttpheader())) {
			// Read on every request, so a changed header setting takes effect on the next call;
			// ["Accept: application/json"] sets name "Accept", value "application/json".
			JSONArray headers = JSONArray.parseArray(configStorage.getHttpheader());
			for (int i = 0; i < headers.size(); i++) {
				String header = headers.getString(i);
				int index = header.indexOf(':');
				// index > 0 skips entries with no colon or an empty name; setHeader replaces an
				// earlier header of the same name, so later entries win.
				if (index > 0) {
					request.setHeader(header.substring(0, index).trim(), header.substring(index + 1).trim());
				}
			}
		}
		try (CloseableHttpResponse response = httpClient.execute(request)) {
			return Utf8ResponseHandler.INSTANCE.handleResponse(response);
		} catch (IOException e) {
			// Any IOException, from sending or from the response handler, becomes a
			// RestErrorException; a message that is no JSON object is kept as the error text.
			throw new RestErrorException(RestError.fromJson(e.getMessage(), ERROR_KEYS), e);
		} finally {
			// Runs after the response is closed, and also on failure, so the connection goes back
			// to the pool.
			request.releaseConnection();
		}
	}

	/**
	 * The token from the access-token URL's "access_token" field, or from the configured
	 * IOAuthAccessToken class; kept until it expires unless forceRefresh.
	 */
	@Override
	public String getAccessToken(boolean forceRefresh) throws RestErrorException {
		if (!forceRefresh && !configStorage.isAccessTokenExpired()) {
			return configStorage.getAccessToken();
		}
		String token;
		// Lifetime used when the URL response has no expires_in, and always for the class path;
		// 7200 gives an expiry 7000 s ahead after the storage's 200 s margin.
		int expiresIn = 7200;
		if (StringUtil.isNotNull(configStorage.getAccessTokenURL())) {
			JSONObject jo = JSONObject.parseObject(get(configStorage.getAccessTokenURL(), null, null));
			token = jo.getString("access_token");
			if (token == null) {
				// The whole response text is passed, so errcode and errmsg, if present, show in
				// the exception.
				throw new RestErrorException(RestError.fromJson(jo.toJSONString(), ERROR_KEYS));
			}
			if (jo.containsKey("expires_in")) {
				expiresIn = jo.getIntValue("expires_in");
			}
		} else {
			try {
				// Loaded by name and built with its no-arg constructor on each refresh; a class
				// that is not an IOAuthAccessToken throws ClassCastException, which is not
				// wrapped.
				token = ((IOAuthAccessToken) Class.forName(configStorage.getAccessTokenClazz()).newInstance())
						.getAccessToken();
			} catch (ReflectiveOperationException e) {
				throw new RestErrorException(RestError.fromJson(e.toString(), ERROR_KEYS), e);
			}
		}
		configStorage.updateAccessToken(token, expiresIn);
		return token;
	}

	@Override
	public void close() {
		if (httpClient != null) {
			try {
				// A failed close is ignored; if initHttp never ran there is nothing to close.
				httpClient.close();
			} catch (IOException e) {
				// 关闭失败可忽略
			}
		}
	}

	@Override
	public CloseableHttpClient getRequestHttpClient() {
		return httpClient;
	}

	@Override
	public HttpHost getRequestHttpProxy() {
		return httpProxy;
	}

	@Override
	public RestErrorKeys getErrorKeys() {
		return ERROR_KEYS;
	}

	@Override
	public CloseableHttpClient getNewRequestHttpClient(DefaultApacheHttpClientBuilder builder) {
		// Each call builds a separate client that close() does not close; the caller owns it.
		return builder.build();
	}
}
