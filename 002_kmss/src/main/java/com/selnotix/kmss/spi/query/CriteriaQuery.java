package com.selnotix.kmss.spi.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A query given by conditions: the conditions (one CollectionQuery), the orders and the page.
 */
public class CriteriaQuery {

	private final CollectionQuery collectionQuery = new CollectionQuery();

	private final List<QueryOrder> collectionOrder = new ArrayList<QueryOrder>();

	private int pageNo = 1;

	private int pageSize;

	/** adds a condition that must hold */
	public CriteriaQuery andQuery(BaseQuery query) {
		collectionQuery.and(query);
		return this;
	}

	/** adds a condition of which one must hold */
	public CriteriaQuery orQuery(BaseQuery query) {
		collectionQuery.or(query);
		return this;
	}

	public CollectionQuery getCollectionQuery() {
		return collectionQuery;
	}

	public CriteriaQuery addOrder(QueryOrder order) {
		collectionOrder.add(order);
		return this;
	}

	public List<QueryOrder> getCollectionOrder() {
		return collectionOrder;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
