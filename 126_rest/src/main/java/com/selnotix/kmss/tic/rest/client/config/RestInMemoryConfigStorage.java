/*
 * Keeps the REST client settings in plain fields, together with the cached access token and its
 * expiry time. The token and expiry are volatile, so threads see the latest values without
 * locking; writes go through the synchronized updateAccessToken. initHttp reads the proxy and the
 * client builder once, while headers and timeouts are read again on each request, so only the
 * latter can change after initialisation. The client builder defaults to
 * DefaultApacheHttpClientBuilder.
 */
package com.selnotix.kmss.tic.rest.client.config;

import com.selnotix.kmss.tic.rest.client.http.apache.ApacheHttpClientBuilder;
import com.selnotix.kmss.tic.rest.client.http.apache.DefaultApacheHttpClientBuilder;
import com.selnotix.kmss.tic.rest.connector.model.TicRestMain;

import java.io.File;

/**
 * 内存中的REST调用配置
 */
public class RestInMemoryConfigStorage implements RestConfigStorage {

	/**
	 * Null until the first update; getAccessToken answers whatever was last written.
	 */
	private volatile String accessToken;

	/**
	 * Epoch milliseconds; it starts at 0, so isAccessTokenExpired is true before any update.
	 */
	private volatile long expiresTime;

	private String appId;

	/**
	 * When set, RestApiServiceImpl fetches tokens by a GET on this URL; when empty,
	 * accessTokenClazz is used instead.
	 */
	private String accessTokenURL;

	private String corpId;

	private String corpSecret;

	private String agentId;

	private String token;

	private String aesKey;

	/**
	 * Read once by initHttp; null or empty means no proxy, and the port is used only together with
	 * a host.
	 */
	private String httpProxyHost;

	private int httpProxyPort;

	private String httpProxyUsername;

	private String httpProxyPassword;

	/**
	 * JSON array of "name:value" strings, parsed again on each request.
	 */
	private String httpheader;

	/**
	 * Fully qualified class name, used only when accessTokenURL is empty; it needs a no-arg
	 * constructor and must implement IOAuthAccessToken.
	 */
	private String accessTokenClazz;

	private TicRestMain ticRestMain;

	private File tmpDirFile;

	/**
	 * This and the two timeouts below are in milliseconds; zero or less leaves the request timeout
	 * unset.
	 */
	private int connectionRequestTimeout;

	private int connectionTimeout;

	private int soTimeout;

	private int idleConnTimeout;

	private int checkWaitTime;

	private int maxConnPerHost;

	private int maxTotalConn;

	private String returnBody;

	/**
	 * initHttp calls build() on it once, and the built client is shared by every later call.
	 */
	private ApacheHttpClientBuilder apacheHttpClientBuilder = new DefaultApacheHttpClientBuilder();

	@Override
	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public boolean isAccessTokenExpired() {
		// Strictly greater, so the token is still valid in the very millisecond of expiresTime.
		return System.currentTimeMillis() > expiresTime;
	}

	@Override
	public void expireAccessToken() {
		// Only the expiry changes: the token string stays, but the next getAccessToken(false)
		// fetches a new one.
		this.expiresTime = 0;
	}

	@Override
	public void updateAccessToken(RestAccessToken accessToken) {
		// Unpacks the value object so both overloads share the locked write and the 200-second
		// margin.
		updateAccessToken(accessToken.getAccessToken(), accessToken.getExpiresIn());
	}

	@Override
	public synchronized void updateAccessToken(String accessToken, int expiresInSeconds) {
		// For 7200 s the expiry is now + 7,000,000 ms; a lifetime of 200 s or less puts it at or
		// before now, so the token is expired at once. The 1000L multiplier keeps the arithmetic
		// in long.
		this.accessToken = accessToken;
		// 提前200秒过期
		this.expiresTime = System.currentTimeMillis() + (expiresInSeconds - 200) * 1000L;
	}

	@Override
	public long getExpiresTime() {
		return expiresTime;
	}

	@Override
	public ApacheHttpClientBuilder getApacheHttpClientBuilder() {
		return apacheHttpClientBuilder;
	}

	@Override
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public String getAccessTokenURL() {
		return accessTokenURL;
	}

	public void setAccessTokenURL(String accessTokenURL) {
		this.accessTokenURL = accessTokenURL;
	}

	@Override
	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	@Override
	public String getCorpSecret() {
		return corpSecret;
	}

	public void setCorpSecret(String corpSecret) {
		this.corpSecret = corpSecret;
	}

	@Override
	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	@Override
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String getAesKey() {
		return aesKey;
	}

	public void setAesKey(String aesKey) {
		this.aesKey = aesKey;
	}

	@Override
	public String getHttpProxyHost() {
		return httpProxyHost;
	}

	public void setHttpProxyHost(String httpProxyHost) {
		this.httpProxyHost = httpProxyHost;
	}

	@Override
	public int getHttpProxyPort() {
		return httpProxyPort;
	}

	public void setHttpProxyPort(int httpProxyPort) {
		this.httpProxyPort = httpProxyPort;
	}

	@Override
	public String getHttpProxyUsername() {
		return httpProxyUsername;
	}

	public void setHttpProxyUsername(String httpProxyUsername) {
		this.httpProxyUsername = httpProxyUsername;
	}

	@Override
	public String getHttpProxyPassword() {
		return httpProxyPassword;
	}

	public void setHttpProxyPassword(String httpProxyPassword) {
		this.httpProxyPassword = httpProxyPassword;
	}

	@Override
	public String getHttpheader() {
		return httpheader;
	}

	public void setHttpheader(String httpheader) {
		this.httpheader = httpheader;
	}

	@Override
	public String getAccessTokenClazz() {
		return accessTokenClazz;
	}

	public void setAccessTokenClazz(String accessTokenClazz) {
		this.accessTokenClazz = accessTokenClazz;
	}

	@Override
	public TicRestMain getTicRestMain() {
		return ticRestMain;
	}

	public void setTicRestMain(TicRestMain ticRestMain) {
		this.ticRestMain = ticRestMain;
	}

	@Override
	public File getTmpDirFile() {
		return tmpDirFile;
	}

	public void setTmpDirFile(File tmpDirFile) {
		this.tmpDirFile = tmpDirFile;
	}

	@Override
	public int getConnectionRequestTimeout() {
		return connectionRequestTimeout;
	}

	public void setConnectionRequestTimeout(int connectionRequestTimeout) {
		this.connectionRequestTimeout = connectionRequestTimeout;
	}

	@Override
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	@Override
	public int getSoTimeout() {
		return soTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	@Override
	public int getIdleConnTimeout() {
		return idleConnTimeout;
	}

	public void setIdleConnTimeout(int idleConnTimeout) {
		this.idleConnTimeout = idleConnTimeout;
	}

	@Override
	public int getCheckWaitTime() {
		return checkWaitTime;
	}

	public void setCheckWaitTime(int checkWaitTime) {
		this.checkWaitTime = checkWaitTime;
	}

	@Override
	public int getMaxConnPerHost() {
		return maxConnPerHost;
	}

	public void setMaxConnPerHost(int maxConnPerHost) {
		this.maxConnPerHost = maxConnPerHost;
	}

	@Override
	public int getMaxTotalConn() {
		return maxTotalConn;
	}

	public void setMaxTotalConn(int maxTotalConn) {
		this.maxTotalConn = maxTotalConn;
	}

	@Override
	public String getReturnBody() {
		return returnBody;
	}

	public void setReturnBody(String returnBody) {
		this.returnBody = returnBody;
	}
}
