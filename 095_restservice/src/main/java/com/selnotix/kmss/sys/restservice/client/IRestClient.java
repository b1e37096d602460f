package com.selnotix.kmss.sys.restservice.client;

import org.springframework.web.client.RestOperations;

/**
 * A client of a REST site: requests go to paths relative to the site, through Spring's
 * RestOperations.
 */
public interface IRestClient {

	/** the RestOperations the requests are sent through */
	public RestOperations getRestOperations();

	/** posts the request object (the body) to the path of the site and reads the answer as the type */
	public <T> T postForObject(String path, Class<T> responseType, Object request);
}
