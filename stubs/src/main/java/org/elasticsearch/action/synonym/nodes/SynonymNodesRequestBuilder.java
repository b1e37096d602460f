/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 * The dictionary actions run inside the plug-in on each search node; a cluster without it answers
 * "no handler for action", and so does this builder.
 */
package org.elasticsearch.action.synonym.nodes;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.admin.cluster.support.BaseClusterRequestBuilder;
import org.elasticsearch.client.ClusterAdminClient;
import org.elasticsearch.transport.ActionNotFoundTransportException;

public class SynonymNodesRequestBuilder extends BaseClusterRequestBuilder<SynonymNodesRequest, SynonymNodesResponse> {

	public SynonymNodesRequestBuilder(ClusterAdminClient client) {
		super(client, new SynonymNodesRequest());
	}

	public SynonymNodesRequestBuilder setSynonymWord(String synonymWord) {
		request.synonymWord = synonymWord;
		return this;
	}

	public SynonymNodesRequestBuilder setTargetSynonymWord(String targetSynonymWord) {
		request.targetSynonymWord = targetSynonymWord;
		return this;
	}

	/** One of {@link org.elasticsearch.synonym.util.TypeConstant}. */
	public SynonymNodesRequestBuilder setType(String type) {
		request.type = type;
		return this;
	}

	public SynonymNodesRequestBuilder setQuerySize(String querySize) {
		request.querySize = querySize;
		return this;
	}

	@Override
	protected void doExecute(ActionListener<SynonymNodesResponse> listener) {
		listener.onFailure(new ActionNotFoundTransportException("cluster/nodes/synonym"));
	}
}
