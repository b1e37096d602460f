package com.selnotix.kmss.spi.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of conditions: all of the and-list, or any of the or-list (operator LIST).
 */
public class CollectionQuery extends BaseQuery {

	private final List<BaseQuery> andList = new ArrayList<BaseQuery>();

	private final List<BaseQuery> orList = new ArrayList<BaseQuery>();

	public CollectionQuery() {
		this.type = SearchType.LIST;
	}

	public CollectionQuery and(BaseQuery query) {
		if (query != null) {
			andList.add(query);
		}
		return this;
	}

	public CollectionQuery or(BaseQuery query) {
		if (query != null) {
			orList.add(query);
		}
		return this;
	}

	public List<BaseQuery> getAndList() {
		return andList;
	}

	public List<BaseQuery> getOrList() {
		return orList;
	}
}
