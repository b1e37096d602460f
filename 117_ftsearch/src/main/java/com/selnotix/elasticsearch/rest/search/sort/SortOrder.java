package com.selnotix.elasticsearch.rest.search.sort;

/**
 * Sort direction; its JSON value is the lower case name.
 */
public enum SortOrder {
	ASC, DESC;

	public String value() {
		return name().toLowerCase();
	}
}
