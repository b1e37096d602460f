package com.selnotix.kmss.spi.query;

/**
 * An order of a query: the field and whether it runs from high to low.
 */
public class QueryOrder {

	private final String filed;

	private final boolean desc;

	public QueryOrder(String field, boolean desc) {
		this.filed = field;
		this.desc = desc;
	}

	public String getFiled() {
		return filed;
	}

	public boolean isDesc() {
		return desc;
	}
}
