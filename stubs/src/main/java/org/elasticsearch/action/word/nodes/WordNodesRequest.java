/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.action.word.nodes;

import java.io.IOException;

import org.elasticsearch.action.support.nodes.NodesOperationRequest;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * A change to the word-splitting dictionary of every node.
 */
public class WordNodesRequest extends NodesOperationRequest {

	String word;
	String oldWord;
	String type;

	@Override
	public void readFrom(StreamInput in) throws IOException {
		super.readFrom(in);
		word = in.readOptionalUTF();
		oldWord = in.readOptionalUTF();
		type = in.readOptionalUTF();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		super.writeTo(out);
		out.writeOptionalUTF(word);
		out.writeOptionalUTF(oldWord);
		out.writeOptionalUTF(type);
	}
}
