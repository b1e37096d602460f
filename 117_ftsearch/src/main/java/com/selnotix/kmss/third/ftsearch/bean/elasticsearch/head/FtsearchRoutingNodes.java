/*
 * Converts routing nodes into a JSON object with an "unassigned" list of shard entries and a
 * "nodes" object that maps each node id to the list of shards routed to it. Every shard entry,
 * assigned or not, carries the same six fields: state, primary flag, current node, relocating
 * node, shard number and index name. The constructor reads getUnassigned and walks the routing
 * nodes once, so rns must not be null.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.elasticsearch.cluster.routing.MutableShardRouting;
import org.elasticsearch.cluster.routing.RoutingNode;
import org.elasticsearch.cluster.routing.RoutingNodes;

public class FtsearchRoutingNodes extends BaseJsonObject
{
  public FtsearchRoutingNodes(RoutingNodes rns)
  {
    init(rns);
  }

  private void init(RoutingNodes rns) {
    getMap().put("unassigned", convertUnassinged(rns.getUnassigned()));

    getMap().put("nodes", convertNodes(rns.iterator()));
  }

  private List<BaseJsonObject> convertUnassinged(List<MutableShardRouting> unassigneds)
  {
    List unassignedJsonList = new ArrayList();
    // A null or empty list gives an empty JSON list.
    if ((unassigneds != null) && (!(unassigneds.isEmpty()))) {
      for (MutableShardRouting msr : unassigneds) {
        BaseJsonObject unassignedJson = new BaseJsonObject();
        unassignedJson.put("state", msr.state().toString());
        unassignedJson.put("primary", Boolean.valueOf(msr.primary()));
        // Node ids are stored as given, with no check for a missing value.
        unassignedJson.put("node", msr.currentNodeId());
        unassignedJson.put("relocating_node", msr.relocatingNodeId());
        // shardId().id() is the shard's number within its index, for example 0 for the first
        // shard.
        unassignedJson.put("shard", msr.shardId().id());
        unassignedJson.put("index", msr.index());
        unassignedJsonList.add(unassignedJson);
      }
      return unassignedJsonList;
    }

    return unassignedJsonList;
  }

  private BaseJsonObject convertNodes(Iterator<RoutingNode> iter)
  {
    BaseJsonObject nodesJson = new BaseJsonObject();
    while (iter.hasNext()) {
      RoutingNode rn = iter.next();
      // Each routing node's id becomes the key, and the nodes are visited in the iterator's order.
      nodesJson.put(rn.nodeId(), convertNodeShards(rn.shards()));
    }

    return nodesJson;
  }

  private List<BaseJsonObject> convertNodeShards(List<MutableShardRouting> nodeShards)
  {
    List nodeShardsJsonList = new ArrayList();
    if ((nodeShards != null) && (!(nodeShards.isEmpty()))) {
      for (MutableShardRouting msr : nodeShards) {
        BaseJsonObject nodeShardsJson = new BaseJsonObject();
        nodeShardsJson.put("state", msr.state().toString());
        nodeShardsJson.put("primary", Boolean.valueOf(msr.primary()));
        nodeShardsJson.put("node", msr.currentNodeId());
        nodeShardsJson.put("relocating_node", msr.relocatingNodeId());
        nodeShardsJson.put("shard", msr.shardId().id());
        nodeShardsJson.put("index", msr.index());
        nodeShardsJsonList.add(nodeShardsJson);
      }
      return nodeShardsJsonList;
    }

    return nodeShardsJsonList;
  }
}
