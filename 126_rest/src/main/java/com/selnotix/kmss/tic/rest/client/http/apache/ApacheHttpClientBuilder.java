package com.selnotix.kmss.tic.rest.client.http.apache;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Builds the httpclient 4.x client of the rest engine.
 */
public interface ApacheHttpClientBuilder {

	CloseableHttpClient build();
}
