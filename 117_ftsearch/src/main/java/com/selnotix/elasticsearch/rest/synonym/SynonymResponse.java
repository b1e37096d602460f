/*
 * Turns the JSON answer to a synonym request into one NodeResult per node id. fromJson writes the
 * private fields of each NodeResult directly, and the getters only read them.
 */
package com.selnotix.elasticsearch.rest.synonym;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What each node of the cluster answered to a synonym request: node id -> its result.
 */
public class SynonymResponse {

	private final Map<String, NodeResult> nodes = new LinkedHashMap<String, NodeResult>();

	public Map<String, NodeResult> getNodes() {
		return nodes;
	}

	/**
	 * Reads {"nodes": {id: {"success": .., "errMsg": .., "result": [..], "total": ..}}}.
	 */
	public static SynonymResponse fromJson(JSONObject answer) {
		SynonymResponse resp = new SynonymResponse();
		JSONObject nodes = answer.getJSONObject("nodes");
		// A missing nodes object gives a response with no nodes rather than an error.
		if (nodes != null) {
			for (String id : nodes.keySet()) {
				JSONObject n = nodes.getJSONObject(id);
				NodeResult r = new NodeResult();
				// fastjson gives false and 0 for absent keys, so a node without success or total
				// reads as failed with a total of 0.
				r.success = n.getBooleanValue("success");
				r.errMsg = n.getString("errMsg");
				JSONArray result = n.getJSONArray("result");
				// result stays null, not an empty list, when the node sent none.
				r.result = result == null ? null : result.toJavaList(String.class);
				r.total = n.getLongValue("total");
				resp.nodes.put(id, r);
			}
		}
		return resp;
	}

	/** One node's answer. */
	public static class NodeResult {

		private boolean success;

		private String errMsg;

		private List<String> result;

		private long total;

		public boolean isSuccess() {
			return success;
		}

		public String getErrMsg() {
			return errMsg;
		}

		public List<String> getResult() {
			return result;
		}

		public long getTotal() {
			return total;
		}
	}
}
