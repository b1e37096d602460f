package com.selnotix.kmss.sys.restservice.client;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestOperations;

/**
 * A REST client of one site: each path is turned into a url by doTransform() and posted through
 * the RestOperations.
 */
public class RestClient implements IRestClient {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private final RestOperations restOperations;

	private final String siteUri;

	public RestClient(RestOperations restOperations, String siteUri) {
		this.restOperations = restOperations;
		this.siteUri = siteUri;
	}

	@Override
	public RestOperations getRestOperations() {
		return restOperations;
	}

	@Override
	public <T> T postForObject(String path, Class<T> responseType, Object request) {
		return restOperations.postForObject(doTransform(path), request, responseType);
	}

	/** a full url ("http...") stays as it is; a path is put after the site uri */
	protected String doTransform(String url) {
		if (url.startsWith("http") || StringUtils.isBlank(siteUri)) {
			return url;
		}
		return StringUtils.stripEnd(siteUri, "/") + "/" + StringUtils.stripStart(url, "/");
	}
}
