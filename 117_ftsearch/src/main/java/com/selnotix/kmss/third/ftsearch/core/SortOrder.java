package com.selnotix.kmss.third.ftsearch.core;

/**
 * Sort direction of a search.
 */
public enum SortOrder {
	ASC, DESC;
}
