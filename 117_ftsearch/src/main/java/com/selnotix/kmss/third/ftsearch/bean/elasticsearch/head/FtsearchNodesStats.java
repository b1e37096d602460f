/*
 * Serializes a nodes stats response to JSON text with an XContentBuilder at construction and keeps
 * the builder, and string returns its text. Unlike the nodes info and indices status wrappers, it
 * writes no ok field, and the inherited map is never filled.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.elasticsearch.action.admin.cluster.node.stats.NodesStatsResponse;
import org.elasticsearch.common.xcontent.ToXContent;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentType;

public class FtsearchNodesStats extends BaseJsonObject
{
  private static Log logger = LogFactory.getLog(FtsearchNodesStats.class);

  private XContentBuilder nodesStatsBuilder;

  public FtsearchNodesStats(NodesStatsResponse response)
  {
    init(response);
  }

  private void init(NodesStatsResponse response) {
    try {
      XContentBuilder builder = XContentFactory.contentBuilder(XContentType.JSON);
      builder.startObject();
      // The stats are written inside the outer object opened just before, so endObject must follow
      // to close it.
      XContentBuilder nodesStatsBuilder = response.toXContent(builder, ToXContent.EMPTY_PARAMS);

      builder.endObject();
      this.nodesStatsBuilder = nodesStatsBuilder;
    } catch (IOException e) {
      // When an IOException is thrown, the builder field stays unset and the error is logged.
      logger.error("", e);
    }
  }

  public String string() {
    try {
      return this.nodesStatsBuilder.string(); } catch (IOException e) {
    }
    return new BaseJsonObject().string();
  }
}
