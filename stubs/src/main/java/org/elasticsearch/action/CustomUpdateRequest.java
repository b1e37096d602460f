/*
 * Stand-in for a class of the search server's Elasticsearch plug-in (not on Maven Central): only the
 * members this project calls, built on the real Elasticsearch 0.19.8 types.
 * The partial update is done with Elasticsearch's own scripted update.
 */
package org.elasticsearch.action;

import java.util.Map;

import org.elasticsearch.action.update.UpdateRequest;

/**
 * Sets the given fields of one stored document to the given values.
 */
public class CustomUpdateRequest extends UpdateRequest {

	public CustomUpdateRequest(String index, String type, String id, Map<String, Object> fields) {
		super(index, type, id);
		StringBuilder script = new StringBuilder();
		for (String name : fields.keySet()) {
			script.append("ctx._source.").append(name).append(" = ").append(name).append("; ");
		}
		script(script.toString(), fields);
	}
}
