/*
 * Declares one index maintenance call: optimizing an index's segments by name, optionally only
 * expunging deleted documents.
 */
package com.selnotix.kmss.third.ftsearch.engine;

public interface _IndicesService {
	void optimize(String indexName, int maxNumSegments, boolean onlyExpungeDeletes);
}
