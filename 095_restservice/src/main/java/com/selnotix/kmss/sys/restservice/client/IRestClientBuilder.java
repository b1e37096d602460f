package com.selnotix.kmss.sys.restservice.client;

import com.selnotix.kmss.sys.restservice.client.model.RestRequestConfig;

/**
 * Builds a REST client from the request settings (site, retries, auth, default headers).
 */
public interface IRestClientBuilder {

	public IRestClient buildRestClient(RestRequestConfig config) throws Exception;
}
