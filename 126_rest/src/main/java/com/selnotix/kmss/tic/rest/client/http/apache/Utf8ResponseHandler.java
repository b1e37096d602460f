/*
 * Turns an Apache HttpClient response into its body text decoded as UTF-8, for the client's
 * execute methods that take a ResponseHandler.
 */
package com.selnotix.kmss.tic.rest.client.http.apache;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * The body of a successful response read as UTF-8 text; a status of 300 or more throws.
 */
public class Utf8ResponseHandler implements ResponseHandler<String> {

	/**
	 * The handler keeps no state, so one shared object serves every call.
	 */
	public static final ResponseHandler<String> INSTANCE = new Utf8ResponseHandler();

	@Override
	public String handleResponse(HttpResponse response) throws IOException {
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		if (status >= 300) {
			// Drains the body before throwing so the connection can be released for reuse.
			EntityUtils.consume(entity);
			throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
		}
		return entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
	}
}
