/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.action.word.shard;

import java.io.IOException;

import org.elasticsearch.action.ActionResponse;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * The word splitter's answer: the part of speech of the text, and the text split into words.
 */
public class WordResponse implements ActionResponse {

	private String result;
	private String participle;

	public String getResult() {
		return result;
	}

	public String getParticiple() {
		return participle;
	}

	@Override
	public void readFrom(StreamInput in) throws IOException {
		result = in.readOptionalUTF();
		participle = in.readOptionalUTF();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		out.writeOptionalUTF(result);
		out.writeOptionalUTF(participle);
	}
}
