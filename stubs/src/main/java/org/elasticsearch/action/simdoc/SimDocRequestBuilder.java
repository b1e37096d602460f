/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.action.simdoc;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.BaseRequestBuilder;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.FilterBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class SimDocRequestBuilder extends BaseRequestBuilder<SimDocRequest, SearchResponse> {

	private FilterBuilder filter;
	private int from;
	private int size = 10;

	public SimDocRequestBuilder(Client client, SimDocRequest request) {
		super(client, request);
	}

	/** Only hits that pass this filter are returned. */
	public SimDocRequestBuilder filter(FilterBuilder filter) {
		this.filter = filter;
		return this;
	}

	public SimDocRequestBuilder from(int from) {
		this.from = from;
		return this;
	}

	public SimDocRequestBuilder size(int size) {
		this.size = size;
		return this;
	}

	@Override
	protected void doExecute(ActionListener<SearchResponse> listener) {
		SearchSourceBuilder source = new SearchSourceBuilder();
		if (filter != null) {
			source.filter(filter);
		}
		if (request.returnFields() != null) {
			source.fields(request.returnFields());
		}
		request.searchSource(source);
		request.searchFrom(from);
		request.searchSize(size);
		client.moreLikeThis(request, listener);
	}
}
