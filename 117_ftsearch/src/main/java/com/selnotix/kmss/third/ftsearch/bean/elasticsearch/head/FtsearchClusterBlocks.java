/*
 * Turns a cluster's per-index blocks into nested JSON objects under a single "indices" key. Each
 * index name maps to an object keyed by block id, and each block holds its description, retryable
 * flag and lower-cased level names. The constructor runs the whole conversion, and a null
 * ClusterBlocks leaves the object with no "indices" entry.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.elasticsearch.cluster.block.ClusterBlock;
import org.elasticsearch.cluster.block.ClusterBlockLevel;
import org.elasticsearch.cluster.block.ClusterBlocks;
import org.elasticsearch.common.collect.ImmutableMap;
import org.elasticsearch.common.collect.ImmutableSet;

public class FtsearchClusterBlocks extends BaseJsonObject
{
  public FtsearchClusterBlocks(ClusterBlocks blocks)
  {
    init(blocks);
  }

  private void init(ClusterBlocks blocks) {
    // Only the index-level blocks are copied.
    if (blocks != null)
      getMap().put("indices", convertIndicesJson(blocks));
  }

  private BaseJsonObject convertIndicesJson(ClusterBlocks blocks)
  {
    BaseJsonObject indicesJson = new BaseJsonObject();
    ImmutableMap<String, ImmutableSet<ClusterBlock>> indices = blocks.indices();
    for (Map.Entry<String, ImmutableSet<ClusterBlock>> entry : indices.entrySet()) {
      String key = entry.getKey();

      ImmutableSet<ClusterBlock> clusterBlocks = entry.getValue();
      indicesJson.put(key, convertValue(clusterBlocks));
    }

    return indicesJson;
  }

  private Object convertValue(ImmutableSet<ClusterBlock> clusterBlocks) {
    BaseJsonObject clusterBlocksJson = new BaseJsonObject();
    if (clusterBlocks != null) {
       for (ClusterBlock clusterBlock : clusterBlocks) {
        BaseJsonObject clusterBlockJson = new BaseJsonObject();
        clusterBlockJson.put("description", clusterBlock.description());
        clusterBlockJson.put("retryable", Boolean.valueOf(clusterBlock.retryable()));
        clusterBlockJson.put("levels", convertLevels(clusterBlock.levels()));
        // Block ids are numbers, so they are turned into strings to serve as keys, for example id
        // 5 becomes "5". Two blocks with the same id in one set would leave only the last one.
        clusterBlocksJson.put(clusterBlock.id() + "", clusterBlockJson);
      }
      return clusterBlocksJson;
    }

    return clusterBlocksJson;
  }

  private List<String> convertLevels(ClusterBlockLevel[] levels)
  {
    List levelList = new ArrayList();
    if (levels != null) {
      for (ClusterBlockLevel level : levels) {
        // Enum names are lower-cased, so a level constant named READ would be stored as "read".
        levelList.add(level.name().toLowerCase());
      }
      return levelList;
    }

    return levelList;
  }
}
