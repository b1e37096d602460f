package com.selnotix.kmss.tic.rest.client.config;

import com.selnotix.kmss.tic.rest.client.http.apache.ApacheHttpClientBuilder;
import com.selnotix.kmss.tic.rest.connector.model.TicRestMain;

import java.io.File;

/**
 * Rest解析引擎配置存储
 */
public interface RestConfigStorage {

	/**
	 * 获取appid
	 * 
	 * @return
	 */
	public String getAppId();

	/**
	 * 获取accesstoken api地址
	 * 
	 * @return
	 */
	public String getAccessTokenURL();

	/**
	 * 获取accesstoken
	 * 
	 * @return
	 */
	public String getAccessToken();

	/**
	 * accesstoken是否过期
	 * 
	 * @return
	 */
	public boolean isAccessTokenExpired();

	/**
	 * 使accesstoken过期
	 */
	public void expireAccessToken();

	/**
	 * 更新accesstoken
	 * 
	 * @param accessToken
	 */
	public void updateAccessToken(RestAccessToken accessToken);

	/**
	 * 更新accesstoken
	 * 
	 * @param accessToken
	 * @param expiresInSeconds
	 *            过期时间
	 */
	public void updateAccessToken(String accessToken, int expiresInSeconds);

	/**
	 * 获取corpid
	 * 
	 * @return
	 */
	public String getCorpId();

	/**
	 * 获取corpsecret
	 * 
	 * @return
	 */
	public String getCorpSecret();
	
	/**
	 * 获取agentid
	 * 
	 * @return
	 */
	public String getAgentId();
	

	/**
	 * token
	 * 
	 * @return
	 */
	public String getToken();

	/**
	 * aeskey
	 * 
	 * @return
	 */
	public String getAesKey();
	
	/**
	 * 获取过期时间
	 * 
	 * @return
	 */
	public long getExpiresTime();

	/**
	 * HTTP代理主机
	 * 
	 * @return
	 */
	public String getHttpProxyHost();

	/**
	 * HTTP代理端口
	 * 
	 * @return
	 */
	public int getHttpProxyPort();

	/**
	 * HTTP代理用户名
	 * 
	 * @return
	 */
	public String getHttpProxyUsername();

	/**
	 * HTTP代理密码
	 * 
	 * @return
	 */
	public String getHttpProxyPassword();
	
	/**
	 * 获取发送请求携带的header
	 * @return
	 */
	public String getHttpheader();
	
	/**
	 * 获取accesstoken实现类
	 * @return 
	 */
	public String getAccessTokenClazz();
	
	/**
	 * 获取接口配置
	 * @return
	 */
	public TicRestMain getTicRestMain();
	
	/**
	 * 获取临时文件路径
	 * @return
	 */
	public File getTmpDirFile();
	
	/**
	 * 获取httpclient构建者
	 * @return
	 */
	public ApacheHttpClientBuilder getApacheHttpClientBuilder();

	/**
	 * 获取从连接池获取连接的超时
	 * @return
	 */
	public int getConnectionRequestTimeout();

	/**
	 * 获取连接超时
	 * @return
	 */
	public int getConnectionTimeout();

	/**
	 * 获取socket数据超时
	 * @return
	 */
	public int getSoTimeout();

	/**
	 * 获取空闲连接清理时间
	 * @return
	 */
	public int getIdleConnTimeout();

	/**
	 * 获取检查等待时间
	 * @return
	 */
	public int getCheckWaitTime();

	/**
	 * 获取每个主机最大连接数
	 * @return
	 */
	public int getMaxConnPerHost();

	/**
	 * 获取最大连接数
	 * @return
	 */
	public int getMaxTotalConn();

	/**
	 * Returns the configured return body as a plain string; its format is defined by the
	 * implementing class, not by this interface.
	 */
	public String getReturnBody();
}
