package com.selnotix.kmss.third.ftsearch.mapping;

import com.selnotix.kmss.third.ftsearch.exp.Operation;
import com.selnotix.kmss.third.ftsearch.schema.IndexSchema;

/**
 * Maps the operations of one operator to the search engine's query.
 */
public abstract class OperatorMapping {

	/** Whether this mapping handles the operation. */
	public abstract boolean support(Operation op);

	public abstract ExpItem mapTo(Operation op, IndexSchema sch);
}
