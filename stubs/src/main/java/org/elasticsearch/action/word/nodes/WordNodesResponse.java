/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.action.word.nodes;

import java.io.IOException;

import org.elasticsearch.action.support.nodes.NodesOperationResponse;
import org.elasticsearch.cluster.ClusterName;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

public class WordNodesResponse extends NodesOperationResponse<WordNodeResponse> {

	WordNodesResponse() {
	}

	WordNodesResponse(ClusterName clusterName, WordNodeResponse[] nodes) {
		super(clusterName, nodes);
	}

	@Override
	public void readFrom(StreamInput in) throws IOException {
		super.readFrom(in);
		nodes = new WordNodeResponse[in.readVInt()];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new WordNodeResponse();
			nodes[i].readFrom(in);
		}
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		super.writeTo(out);
		out.writeVInt(nodes.length);
		for (WordNodeResponse node : nodes) {
			node.writeTo(out);
		}
	}
}
