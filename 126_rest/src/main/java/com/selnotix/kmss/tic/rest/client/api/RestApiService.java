/*
 * Declares the REST client contract: initHttp takes the configuration and must come before get,
 * post and getAccessToken, which share the one client it sets up; close releases that client.
 */
package com.selnotix.kmss.tic.rest.client.api;

import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;
import com.selnotix.kmss.tic.rest.client.config.RestConfigStorage;
import com.selnotix.kmss.tic.rest.client.error.RestErrorException;

/**
 * REST调用客户端
 */
public interface RestApiService {

	public void initHttp(RestConfigStorage configStorage);

	public String get(String url, String queryParam, TicCoreLogMain log) throws RestErrorException;

	public String post(String url, String postData, TicCoreLogMain log) throws RestErrorException;

	public String getAccessToken(boolean forceRefresh) throws RestErrorException;

	public void close();
}
