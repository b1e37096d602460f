/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.action.synonym.nodes;

import java.io.IOException;

import org.elasticsearch.action.support.nodes.NodesOperationRequest;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * A change to, or a query of, the synonym dictionary of every node.
 */
public class SynonymNodesRequest extends NodesOperationRequest {

	String synonymWord;
	String targetSynonymWord;
	String type;
	String querySize;

	@Override
	public void readFrom(StreamInput in) throws IOException {
		super.readFrom(in);
		synonymWord = in.readOptionalUTF();
		targetSynonymWord = in.readOptionalUTF();
		type = in.readOptionalUTF();
		querySize = in.readOptionalUTF();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		super.writeTo(out);
		out.writeOptionalUTF(synonymWord);
		out.writeOptionalUTF(targetSynonymWord);
		out.writeOptionalUTF(type);
		out.writeOptionalUTF(querySize);
	}
}
