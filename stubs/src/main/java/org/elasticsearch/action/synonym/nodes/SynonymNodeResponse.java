/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.action.synonym.nodes;

import java.io.IOException;

import org.elasticsearch.action.support.nodes.NodeOperationResponse;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * What one node answered: whether the change was applied, and the words a query found
 * (separated by ";").
 */
public class SynonymNodeResponse extends NodeOperationResponse {

	private boolean flag;
	private String result;

	public boolean getFlag() {
		return flag;
	}

	public String getResult() {
		return result;
	}

	@Override
	public void readFrom(StreamInput in) throws IOException {
		super.readFrom(in);
		flag = in.readBoolean();
		result = in.readOptionalUTF();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		super.writeTo(out);
		out.writeBoolean(flag);
		out.writeOptionalUTF(result);
	}
}
