/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.action.word.nodes;

import java.io.IOException;

import org.elasticsearch.action.support.nodes.NodeOperationResponse;
import org.elasticsearch.cluster.node.DiscoveryNode;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * Whether one node applied the dictionary change.
 */
public class WordNodeResponse extends NodeOperationResponse {

	private boolean flag;

	WordNodeResponse() {
	}

	public WordNodeResponse(DiscoveryNode node, boolean flag) {
		super(node);
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}

	@Override
	public void readFrom(StreamInput in) throws IOException {
		super.readFrom(in);
		flag = in.readBoolean();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		super.writeTo(out);
		out.writeBoolean(flag);
	}
}
