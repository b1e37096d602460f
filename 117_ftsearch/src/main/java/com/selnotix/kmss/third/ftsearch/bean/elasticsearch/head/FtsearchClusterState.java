/*
 * Assembles a cluster-state JSON object from a ClusterStateResponse. The constructor hands each
 * section (blocks, nodes, metadata, routing table, routing nodes and allocations) to its own
 * converter and stores each result under a fixed key. The response is kept in a field so that
 * getTemplates can read templates from it later. Replacing the response with the setter changes
 * what getTemplates returns but not the sections already built.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.util.Map;

import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.cluster.ClusterState;
import org.elasticsearch.cluster.metadata.IndexTemplateMetaData;
import org.elasticsearch.common.collect.ImmutableMap;

public class FtsearchClusterState extends BaseJsonObject
{
  private ClusterStateResponse clusterStateResponse;

  public FtsearchClusterState(ClusterStateResponse clusterStateResponse)
  {
    this.clusterStateResponse = clusterStateResponse;
    ClusterState clusterState = clusterStateResponse.state();
    getMap().put("cluster_name", clusterStateResponse.clusterName().value());
    // The master node id comes from the discovery nodes held in the state, not from the response
    // itself.
    getMap().put("master_node", clusterState.nodes().masterNodeId());
    getMap().put("blocks", new FtsearchClusterBlocks(clusterState.blocks()));
    getMap().put("nodes", new FtsearchNodes(clusterState.nodes()));
    getMap().put("metadata", new FtsearchMetaData(clusterState.metaData()));
    getMap().put("routing_table", new FtsearchRoutingTable(clusterState.routingTable()));
    getMap().put("routing_nodes", new FtsearchRoutingNodes(clusterState.routingNodes()));
    getMap().put("allocations", new FtsearchAllocations(clusterState.allocationExplanation()));
  }

  public BaseJsonObject getTemplates()
  {
    ClusterState clusterState = this.clusterStateResponse.state();
    ImmutableMap<String, IndexTemplateMetaData> templates = clusterState.metaData().templates();
    BaseJsonObject templatesJson = new BaseJsonObject();
    if (templates != null) {
      for (Map.Entry<String, IndexTemplateMetaData> entry : templates.entrySet()) {
        // Template metadata objects are stored as they are, not converted into nested
        // BaseJsonObjects as the other sections are.
        templatesJson.put(entry.getKey(), entry.getValue());
      }
      return templatesJson;
    }

    return templatesJson;
  }

  public void setClusterStateResponse(ClusterStateResponse clusterStateResponse)
  {
    this.clusterStateResponse = clusterStateResponse;
  }

  public ClusterStateResponse getClusterStateResponse() {
    return this.clusterStateResponse;
  }
}
