/*
 * Serializes an indices status response to JSON text through an Elasticsearch XContentBuilder, not
 * through the inherited map. Construction writes ok, a _shards summary and the response's own
 * content inside one object, and string returns the built text. If building throws an IOException,
 * the error is logged and string falls back to the text of a new empty BaseJsonObject.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.admin.indices.status.IndicesStatusResponse;
import org.elasticsearch.common.xcontent.ToXContent;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentType;

public class FtsearchIndicesStatus extends BaseJsonObject {
	private static Log logger = LogFactory.getLog(FtsearchNodesInfo.class);
	private XContentBuilder statusBuilder;

	public FtsearchIndicesStatus(IndicesStatusResponse response) {
		init(response);
	}

	private void init(IndicesStatusResponse response) {
		try {
			XContentBuilder builder = XContentFactory
					.contentBuilder(XContentType.JSON);
			builder.startObject();
			builder.field("ok", Boolean.valueOf(true));
			builder.field("_shards", getShardsJson(response));
			// toXContent writes into the same builder that already holds ok and _shards, and its
			// return value is the one that is kept. endObject must run after it to close the outer
			// object.
			XContentBuilder statusBuilder = response.toXContent(builder,
					ToXContent.EMPTY_PARAMS);

			builder.endObject();
			this.statusBuilder = statusBuilder;
		} catch (IOException e) {
			logger.error("", e);
		}
	}

	private Map<String, Object> getShardsJson(IndicesStatusResponse response) {
		BaseJsonObject shardsJson = new BaseJsonObject();
		shardsJson.put("total", Integer.valueOf(response.totalShards()));
		shardsJson.put("successful", Integer.valueOf(response.successfulShards()));
		shardsJson.put("failed", Integer.valueOf(response.failedShards()));
		// The raw map is returned so that the builder writes it as a plain JSON object with total,
		// successful and failed counts.
		return shardsJson.getMap();
	}

	public String string() {
		try {
			return this.statusBuilder.string();
		} catch (Exception e) {
		}
		return new BaseJsonObject().toString();
	}
}
