/*
 * Jersey client filter that adds a fixed set of default headers to each outgoing request before
 * passing it down the filter chain. Headers the request already carries keep their own value.
 */
package com.selnotix.kmss.sys.restservice.client.cloud.eureka;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AppHeaderClientFilter extends ClientFilter {
	
	private static final Log logger = LogFactory.getLog(AppHeaderClientFilter.class);
	
	/**
	 * Filled by copying the constructor map, so later changes to the caller's map don't reach it;
	 * it stays empty if null was passed.
	 */
	private Map<String, String> defaultHeaders = new HashMap<String, String>(8);
	
	
	public AppHeaderClientFilter(Map<String, String> headers) {
		if (headers != null) {
			defaultHeaders.putAll(headers);
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("Auto append headers: ").append(defaultHeaders).toString());
			}
		}
	}

	@Override
	public ClientResponse handle(ClientRequest cr)
			throws ClientHandlerException {
		
		for (Map.Entry<String, String> entry : defaultHeaders.entrySet()) {
			// Checks by key only, because putSingle would otherwise replace the request's own
			// values for that header.
			if (!cr.getHeaders().containsKey(entry.getKey())) {
				cr.getHeaders().putSingle(entry.getKey(), entry.getValue());
			} else {
				logger.warn(new StringBuilder("Already exist header:").append(entry.getKey())
						.append(", this value will be lose: ").append(entry.getValue()).toString());
			}
		}
		return getNext().handle(cr);
	}
}
