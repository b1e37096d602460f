package com.selnotix.kmss.third.ftsearch.mapping;

import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

import de.odysseus.el.tree.Node;

/**
 * Maps a parsed search expression to a query of the search engine, for the index schema.
 */
public interface Mapper {

	public ExpItem mapTo(Node node, IndexSchema sch);
}
