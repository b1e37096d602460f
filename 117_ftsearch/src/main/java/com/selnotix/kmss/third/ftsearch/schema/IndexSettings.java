/*
 * Holds the shard and replica counts of an index, defaulting to five shards and one replica. The
 * setters store any int exactly as given.
 */
package com.selnotix.kmss.third.ftsearch.schema;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

/**
 * Shards and replicas of an index.
 */
public class IndexSettings extends AbstractDTO {

	private int numberOfShards = 5;

	private int numberOfReplicas = 1;

	private static final long serialVersionUID = 1L;

	public int getNumberOfShards() {
		return numberOfShards;
	}

	public void setNumberOfShards(int numberOfShards) {
		this.numberOfShards = numberOfShards;
	}

	public int getNumberOfReplicas() {
		return numberOfReplicas;
	}

	public void setNumberOfReplicas(int numberOfReplicas) {
		this.numberOfReplicas = numberOfReplicas;
	}
}
