/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 */
package org.elasticsearch.action.word.shard;

import java.io.IOException;

import org.elasticsearch.action.ActionRequest;
import org.elasticsearch.action.ActionRequestValidationException;
import org.elasticsearch.action.ValidateActions;
import org.elasticsearch.common.io.stream.StreamInput;
import org.elasticsearch.common.io.stream.StreamOutput;

/**
 * Asks the word splitter of the search server about one piece of text.
 */
public class WordRequest implements ActionRequest {

	String word;
	private boolean listenerThreaded;

	@Override
	public ActionRequestValidationException validate() {
		return word == null ? ValidateActions.addValidationError("word is missing", null) : null;
	}

	@Override
	public boolean listenerThreaded() {
		return listenerThreaded;
	}

	@Override
	public WordRequest listenerThreaded(boolean listenerThreaded) {
		this.listenerThreaded = listenerThreaded;
		return this;
	}

	@Override
	public void readFrom(StreamInput in) throws IOException {
		word = in.readOptionalUTF();
	}

	@Override
	public void writeTo(StreamOutput out) throws IOException {
		out.writeOptionalUTF(word);
	}
}
