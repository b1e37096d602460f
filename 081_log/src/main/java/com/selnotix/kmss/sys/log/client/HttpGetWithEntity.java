/*
 * Lets a GET request carry a body: the entity-enclosing base holds one, while getMethod reports
 * GET.
 */
package com.selnotix.kmss.sys.log.client;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * 可携带实体的 HTTP GET 请求
 */
final class HttpGetWithEntity extends HttpEntityEnclosingRequestBase {
	static final String METHOD_NAME = "GET";

	HttpGetWithEntity(final URI uri) {
		setURI(uri);
	}

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
