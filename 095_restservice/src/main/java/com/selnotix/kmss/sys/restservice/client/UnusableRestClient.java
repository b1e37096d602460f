/*
 * A single shared client answers every cloud request by throwing RestClientException that names
 * the api path, so nothing is ever posted while it is in use.
 */
package com.selnotix.kmss.sys.restservice.client;

import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;

import org.springframework.web.client.RestClientException;

/**
 * The cloud client given while the cloud is not accessable: every request throws
 * RestClientException.
 */
public class UnusableRestClient implements IEkpCloudClient {

	/**
	 * The only instance; the private constructor keeps any other from being made.
	 */
	private static final UnusableRestClient INSTANCE = new UnusableRestClient();

	private UnusableRestClient() {
	}

	public static UnusableRestClient getInstance() {
		return INSTANCE;
	}

	@Override
	public <V> V requestVO(String apiPath, Object requestObject, Class<V> responseType) {
		throw new RestClientException("Cloud is unaccessable, cannot request: " + apiPath);
	}

	@Override
	public String requestString(String apiPath, Object requestObject) {
		// Delegates to requestVO, so both entry points fail with the same exception.
		return requestVO(apiPath, requestObject, String.class);
	}
}
