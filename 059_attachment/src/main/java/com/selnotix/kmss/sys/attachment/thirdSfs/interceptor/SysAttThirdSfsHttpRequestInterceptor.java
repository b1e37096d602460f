/*
 * Fills in default headers on each outgoing request before handing it on: a UTF-8 JSON content
 * type when a body is sent without one, and a JSON Accept when none is given. Headers the caller
 * already set are kept.
 */
package com.selnotix.kmss.sys.attachment.thirdSfs.interceptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Requests to third-party document services send and accept UTF-8 JSON unless they say
 * otherwise.
 */
public class SysAttThirdSfsHttpRequestInterceptor implements ClientHttpRequestInterceptor {

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		HttpHeaders headers = request.getHeaders();
		// An empty body, as in a GET, gets no content type.
		if (headers.getContentType() == null && body.length > 0) {
			headers.setContentType(new MediaType(MediaType.APPLICATION_JSON, StandardCharsets.UTF_8));
		}
		if (headers.getAccept().isEmpty()) {
			headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		}
		// Execution passes the request on to the next interceptor or sends it.
		return execution.execute(request, body);
	}
}
