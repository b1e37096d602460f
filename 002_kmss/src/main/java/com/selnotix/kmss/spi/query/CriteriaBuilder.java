package com.selnotix.kmss.spi.query;

/**
 * Builds query conditions.
 */
public class CriteriaBuilder {

	/** the condition field (operator) values */
	public static BaseQuery buildQuery(String field, SearchType type, Object[] values) {
		return new ArrayQuery(field, type, values);
	}
}
