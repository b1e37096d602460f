/*
 * Turns an Elasticsearch cluster routing table into nested JSON-style objects under the key
 * "indices". The constructor runs init once, which walks down three levels: indices, then shard
 * numbers within each index, then the routing entries of each shard copy. Each level builds a
 * fresh object, so a null or empty map or list at any level just yields an empty object or list.
 */
package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.elasticsearch.cluster.routing.IndexRoutingTable;
import org.elasticsearch.cluster.routing.IndexShardRoutingTable;
import org.elasticsearch.cluster.routing.RoutingTable;
import org.elasticsearch.cluster.routing.ShardRouting;
import org.elasticsearch.common.collect.ImmutableList;
import org.elasticsearch.common.collect.ImmutableMap;

public class FtsearchRoutingTable extends BaseJsonObject {

	public FtsearchRoutingTable(RoutingTable routingTable) {
		init(routingTable);
	}

	/**
	 * The whole result is stored under "indices" in this object's own map, so constructing the
	 * object is the only step needed.
	 */
	private void init(RoutingTable routingTable) {
		Map<String, IndexRoutingTable> irtm = routingTable.getIndicesRouting();
		this.getMap().put("indices", convertIndex(irtm));
	}

	/**
	 * Builds one entry per index, each holding a single "shards" member; a null or empty map
	 * returns an empty object.
	 */
	private BaseJsonObject convertIndex(
			Map<String, IndexRoutingTable> irtm) {
		BaseJsonObject indexJson = new BaseJsonObject();
		if (irtm != null && !irtm.isEmpty()) {
			for (Entry<String, IndexRoutingTable> entry : irtm
					.entrySet()) {
				IndexRoutingTable irt = entry.getValue();
				ImmutableMap<Integer, IndexShardRoutingTable> sm = irt
						.getShards();
				BaseJsonObject j = new BaseJsonObject();
				j.put("shards", convertIndexShard(sm));
				// The key is the name the IndexRoutingTable reports, not the entry's map key.
				indexJson.put(irt.getIndex(), j);
			}
			return indexJson;
		}
		return indexJson;
	}

	/**
	 * Maps each shard number to the list of its routing entries.
	 */
	private BaseJsonObject convertIndexShard(
			ImmutableMap<Integer, IndexShardRoutingTable> sm) {
		BaseJsonObject indexShardJson = new BaseJsonObject();
		if (sm != null && !sm.isEmpty()) {
			for (Entry<Integer, IndexShardRoutingTable> entry : sm
					.entrySet()) {
				IndexShardRoutingTable isrt = entry.getValue();
				ImmutableList<ShardRouting> shards = isrt.getShards();
				// Integer shard numbers become string keys, so shard 3 is stored under "3".
				indexShardJson.put(entry.getKey().toString(),
						convertShardRouting(shards));
			}
			return indexShardJson;
		}
		return indexShardJson;
	}

	/**
	 * Each shard copy becomes one object, in the order the routing table lists them, primary and
	 * replicas alike.
	 */
	private List<BaseJsonObject> convertShardRouting(
			ImmutableList<ShardRouting> shards) {
		List<BaseJsonObject> jsonObjectList = new ArrayList<BaseJsonObject>();
		if (shards != null && !shards.isEmpty()) {
			for (ShardRouting sr : shards) {
				BaseJsonObject shardJson = new BaseJsonObject();
				// The state enum is stored as its name text, while primary stays a boolean and
				// shard stays a number.
				shardJson.put("state", sr.state().toString());
				shardJson.put("primary", sr.primary());
				shardJson.put("node", sr.currentNodeId());
				shardJson.put("relocating_node", sr.relocatingNodeId());
				shardJson.put("shard", sr.shardId().id());
				shardJson.put("index", sr.index());
				jsonObjectList.add(shardJson);
			}
			return jsonObjectList;
		}
		return jsonObjectList;
	}
	
}
