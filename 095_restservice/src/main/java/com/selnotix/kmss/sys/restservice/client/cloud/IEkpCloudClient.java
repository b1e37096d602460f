package com.selnotix.kmss.sys.restservice.client.cloud;

/**
 * A client of the cloud's micro services: an api path "/api/module/..." is sent to the service
 * that holds the module.
 */
public interface IEkpCloudClient {

	/** posts the request object to the api path and reads the answer as the type */
	public <V> V requestVO(String apiPath, Object requestObject, Class<V> responseType);

	public String requestString(String apiPath, Object requestObject);
}
