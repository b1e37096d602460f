/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central), built on
 * the real Elasticsearch 0.19.8 types: the dictionary action "cluster/nodes/word", which the
 * plug-in (WordPlugin) registers on the node and on the transport client.
 */
package org.elasticsearch.action.word.nodes;

import org.elasticsearch.action.admin.cluster.ClusterAction;
import org.elasticsearch.client.ClusterAdminClient;

public class WordNodesAction extends ClusterAction<WordNodesRequest, WordNodesResponse, WordNodesRequestBuilder> {

	public static final WordNodesAction INSTANCE = new WordNodesAction();

	public static final String NAME = "cluster/nodes/word";

	private WordNodesAction() {
		super(NAME);
	}

	@Override
	public WordNodesResponse newResponse() {
		return new WordNodesResponse();
	}

	@Override
	public WordNodesRequestBuilder newRequestBuilder(ClusterAdminClient client) {
		return new WordNodesRequestBuilder(client);
	}
}
