/*
 * Builds a root-endpoint style JSON reply from the cluster's master node. It combines fixed ok,
 * status and tagline values with the master's name and version.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.cluster.node.DiscoveryNode;

public class FtsearchElasticsearchVersion extends BaseJsonObject
{
  public FtsearchElasticsearchVersion(ClusterStateResponse response)
  {
    put("ok", Boolean.valueOf(true));
    put("status", Integer.valueOf(200));
    put("name", response.state().nodes().masterNode().name());
    put("version", getVersionJson(response.state().nodes().masterNode()));
    put("tagline", "You Know, for Search");
  }

  private BaseJsonObject getVersionJson(DiscoveryNode node) {
    BaseJsonObject vj = new BaseJsonObject();
    vj.put("number", node.version().toString());
    // snapshot_build is always false here and is not read from the node.
    vj.put("snapshot_build", Boolean.valueOf(false));
    return vj;
  }
}
