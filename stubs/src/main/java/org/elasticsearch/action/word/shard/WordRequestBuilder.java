/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 * Word splitting runs inside the plug-in on the search node; a cluster without it answers "no
 * handler for action", and so does this builder.
 */
package org.elasticsearch.action.word.shard;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.support.BaseRequestBuilder;
import org.elasticsearch.client.Client;
import org.elasticsearch.transport.ActionNotFoundTransportException;

public class WordRequestBuilder extends BaseRequestBuilder<WordRequest, WordResponse> {

	public WordRequestBuilder(Client client) {
		super(client, new WordRequest());
	}

	public WordRequestBuilder word(String word) {
		request.word = word;
		return this;
	}

	@Override
	protected void doExecute(ActionListener<WordResponse> listener) {
		listener.onFailure(new ActionNotFoundTransportException("word/shard"));
	}
}
