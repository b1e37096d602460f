/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 * The dictionary actions run inside the plug-in on each search node (WordPlugin); a cluster without
 * it answers "no handler for action".
 */
package org.elasticsearch.action.word.nodes;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.admin.cluster.support.BaseClusterRequestBuilder;
import org.elasticsearch.client.ClusterAdminClient;

public class WordNodesRequestBuilder extends BaseClusterRequestBuilder<WordNodesRequest, WordNodesResponse> {

	public WordNodesRequestBuilder(ClusterAdminClient client) {
		super(client, new WordNodesRequest());
	}

	public WordNodesRequestBuilder setWord(String word) {
		request.word = word;
		return this;
	}

	public WordNodesRequestBuilder setOldWord(String oldWord) {
		request.oldWord = oldWord;
		return this;
	}

	/** One of {@link org.elasticsearch.word.util.TypeConstant}. */
	public WordNodesRequestBuilder setType(String type) {
		request.type = type;
		return this;
	}

	/** Sent to the nodes' plug-in (WordPlugin); a cluster without it answers "no handler for action". */
	@Override
	protected void doExecute(ActionListener<WordNodesResponse> listener) {
		client.execute(WordNodesAction.INSTANCE, request, listener);
	}
}
