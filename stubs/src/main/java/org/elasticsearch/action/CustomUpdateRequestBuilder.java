/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.action;

import org.elasticsearch.action.support.BaseRequestBuilder;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.Client;

public class CustomUpdateRequestBuilder extends BaseRequestBuilder<CustomUpdateRequest, UpdateResponse> {

	public CustomUpdateRequestBuilder(Client client, CustomUpdateRequest request) {
		super(client, request);
	}

	@Override
	protected void doExecute(ActionListener<UpdateResponse> listener) {
		client.update(request, listener);
	}
}
