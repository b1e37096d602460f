/*
 * Maps each data node of the cluster, by node id, to a JSON object of its name, transport address
 * and attributes. Only dataNodes() is read, so nodes outside that set are not listed. A null
 * DiscoveryNodes leaves the object empty.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.util.Map;

import org.elasticsearch.cluster.node.DiscoveryNode;
import org.elasticsearch.cluster.node.DiscoveryNodes;
import org.elasticsearch.common.collect.ImmutableMap;

public class FtsearchNodes extends BaseJsonObject
{
  public FtsearchNodes(DiscoveryNodes nodes)
  {
    init(nodes);
  }

  private void init(DiscoveryNodes nodes) {
    if (nodes != null)
      for (Map.Entry<String, DiscoveryNode> entry : nodes.dataNodes().entrySet())
        getMap().put(entry.getKey(), convertNode(entry.getValue()));
  }

  private BaseJsonObject convertNode(DiscoveryNode node)
  {
    BaseJsonObject nodeJson = new BaseJsonObject();
    if (node != null) {
      nodeJson.put("name", node.name());
      nodeJson.put("transport_address", node.address().toString());
      nodeJson.put("attributes", convertAttributes(node.attributes()));
    }
    return nodeJson;
  }

  private BaseJsonObject convertAttributes(ImmutableMap<String, String> attributes)
  {
    BaseJsonObject attrJson = new BaseJsonObject();
    if (attributes != null) {
      // Attributes are copied key by key into the new object's map.
      attrJson.getMap().putAll(attributes);
    }
    return attrJson;
  }
}
