package com.selnotix.kmss.tic.rest.client.http;

import com.selnotix.kmss.tic.rest.client.http.apache.DefaultApacheHttpClientBuilder;

/**
 * http请求
 * 
 * @param <H>
 *            httpClient 的类型<br>
 *            该类型核心方法即execute方法 <br>
 *            注意：如果使用 commons-httpclient v3.x, <br>
 *            httpClient 的类型就是HttpClient <br>
 *            如果使用 httpclient v4.x, 那么httpClient 的类型就是CloseableHttpClient <br>
 * @param <P>
 *            httpProxy 的类型，<br>
 *            如果使用 commons-httpclient v3.x, httpProxy 的类型就是HostConfiguration <br>
 *            如果使用 httpclient v4.x, httpProxy 的类型就是HttpHost <br>
 */
public interface RequestHttp<H, P, R> {

	public H getRequestHttpClient();

	/**
	 * May return null; callers then send the request without a proxy setting.
	 */
	public P getRequestHttpProxy();
	
	/**
	 * Error keys passed to RestError.fromJson when a response carries an error.
	 */
	public R getErrorKeys();

	/**
	 * Builds a client from the given builder rather than from the stored one.
	 */
	public H getNewRequestHttpClient(
			DefaultApacheHttpClientBuilder builder);
	
}
