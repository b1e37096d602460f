/*
 * Turns an HTTP response into its body stream, rejecting statuses of 300 and above; INSTANCE is a
 * shared handler with no state.
 */
package com.selnotix.kmss.tic.rest.client.http.apache;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * The body of a successful response as a stream; a status of 300 or more throws.
 */
public class InputStreamResponseHandler implements ResponseHandler<InputStream> {

	public static final ResponseHandler<InputStream> INSTANCE = new InputStreamResponseHandler();

	@Override
	public InputStream handleResponse(HttpResponse response) throws IOException {
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		if (status >= 300) {
			// Drains the body before throwing so the connection can be reused; 300 itself already
			// counts as failure.
			EntityUtils.consume(entity);
			throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
		}
		// The stream is the live entity content, so it must be read before the response is closed;
		// a response with no body gives null.
		return entity == null ? null : entity.getContent();
	}
}
