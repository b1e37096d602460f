/*
 * Holds two views of a nodes info response, built one after the other in the constructor. init
 * fills the inherited map with ok, the cluster name and a per-node summary, and buildWithXContent
 * serializes the full response through an XContentBuilder. string returns the builder's text, not
 * the map. On an IOException from the builder, string returns the text of a new empty
 * BaseJsonObject.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.admin.cluster.node.info.NodeInfo;
import org.elasticsearch.action.admin.cluster.node.info.NodesInfoResponse;
import org.elasticsearch.common.xcontent.ToXContent;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentType;

public class FtsearchNodesInfo extends BaseJsonObject {
	private static Log logger = LogFactory.getLog(FtsearchNodesInfo.class);
	private XContentBuilder nodesInfoBuilder;

	public FtsearchNodesInfo(NodesInfoResponse response) {
		init(response);
		buildWithXContent(response);
	}

	private void buildWithXContent(NodesInfoResponse response) {
		try {
			XContentBuilder builder = XContentFactory
					.contentBuilder(XContentType.JSON);
			builder.startObject();
			builder.field("ok", Boolean.valueOf(true));
			// The response writes into the same open builder after ok, and endObject then closes
			// the outer object.
			XContentBuilder nodesInfoBuilder = response.toXContent(builder,
					ToXContent.EMPTY_PARAMS);

			builder.endObject();
			this.nodesInfoBuilder = nodesInfoBuilder;
		} catch (IOException e) {
			logger.error("", e);
		}
	}

	public String string() {
		try {
			return this.nodesInfoBuilder.string();
		} catch (IOException e) {
			return new BaseJsonObject().string();
		}
	}

	private void init(NodesInfoResponse response) {
		response.clusterName();
		put("ok", Boolean.valueOf(true));
		put("cluster_name", response.clusterName().value());
		put("nodes", convertNodesInfo(response.nodesMap()));
	}

	private BaseJsonObject convertNodesInfo(Map<String, NodeInfo> nodesMap) {
		BaseJsonObject nodesInfoJson = new BaseJsonObject();
		// A null or empty map gives an empty nodes object.
		if ((nodesMap != null) && (!(nodesMap.isEmpty()))) {
			for (Map.Entry<String, NodeInfo> entry : nodesMap.entrySet()) {
				nodesInfoJson.put(entry.getKey(),
						convertNodeInfo(entry.getValue()));
			}
			return nodesInfoJson;
		}

		return nodesInfoJson;
	}

	private BaseJsonObject convertNodeInfo(NodeInfo nodeInfo) {
		BaseJsonObject nodeInfoJson = new BaseJsonObject();
		if (nodeInfo != null) {
			nodeInfoJson.put("name", nodeInfo.node().name());
			nodeInfoJson.put("transport_address", nodeInfo.node().address()
					.toString());
			nodeInfoJson.put("hostname", nodeInfo.hostname());
			// http_address is looked up by that key in the service attributes, so a node without
			// that attribute gets a null value.
			nodeInfoJson.put("http_address", nodeInfo.serviceAttributes().get(
					"http_address"));
		}
		return nodeInfoJson;
	}
}
