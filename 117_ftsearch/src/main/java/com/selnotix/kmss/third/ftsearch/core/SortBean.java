/*
 * Pairs a field name with a core SortOrder as one sort key; the no-argument constructor leaves
 * both null until set.
 */
package com.selnotix.kmss.third.ftsearch.core;

/**
 * One sort key of a search: field and direction.
 */
public class SortBean extends AbstractDTO {

	private String field;

	/**
	 * The core enum, not the one in the search.sort package.
	 */
	private SortOrder order;

	private static final long serialVersionUID = 1L;

	public SortBean() {
	}

	public SortBean(String field, SortOrder order) {
		this.field = field;
		this.order = order;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public SortOrder getOrder() {
		return order;
	}

	public void setOrder(SortOrder order) {
		this.order = order;
	}
}
