package com.selnotix.kmss.tic.rest.client.http.apache;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Default client builder: a pooled httpclient with the JVM's proxy and SSL settings.
 */
public class DefaultApacheHttpClientBuilder implements ApacheHttpClientBuilder {

	@Override
	public CloseableHttpClient build() {
		return HttpClients.createSystem();
	}
}
