package com.selnotix.kmss.tic.rest.client.http;

import com.selnotix.kmss.tic.rest.client.error.RestErrorException;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * 请求执行器
 * 
 * @param <T>
 * @param <E>
 */
public interface RequestExecutor<T, E> {

	/**
	 * 请求执行
	 * 
	 * @param uri
	 * @param data
	 * @return T
	 * @throws RestErrorException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	T execute(String uri, E data)
			throws RestErrorException, IOException, URISyntaxException;

}
