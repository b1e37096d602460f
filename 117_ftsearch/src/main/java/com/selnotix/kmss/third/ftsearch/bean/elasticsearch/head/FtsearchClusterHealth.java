/*
 * Copies a cluster health response into flat JSON keys at construction: the cluster name, the
 * status as its enum name, the timed-out flag, and the node and shard counts.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import org.elasticsearch.action.admin.cluster.health.ClusterHealthResponse;

public class FtsearchClusterHealth extends BaseJsonObject
{
  public FtsearchClusterHealth(ClusterHealthResponse clusterHealth)
  {
    init(clusterHealth);
  }

  private void init(ClusterHealthResponse clusterHealth) {
    // Every field is read from the response without a null check, so the response must not be
    // null.
    put("cluster_name", clusterHealth.clusterName());
    put("status", clusterHealth.status().name());
    put("timed_out", Boolean.valueOf(clusterHealth.timedOut()));
    put("number_of_nodes", clusterHealth.numberOfNodes());
    put("number_of_data_nodes", clusterHealth.numberOfDataNodes());
    put("active_primary_shards", clusterHealth.activePrimaryShards());
    put("active_shards", clusterHealth.activeShards());
    put("relocating_shards", clusterHealth.relocatingShards());
    put("initializing_shards", clusterHealth.initializingShards());
    put("unassigned_shards", clusterHealth.unassignedShards());
  }
}
