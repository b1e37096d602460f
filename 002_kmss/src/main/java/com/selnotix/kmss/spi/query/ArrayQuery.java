package com.selnotix.kmss.spi.query;

import java.util.Arrays;

/**
 * A condition on a field with its values given as an array (one value for EQ, several for IN).
 */
public class ArrayQuery extends BaseQuery {

	public ArrayQuery(String field, SearchType type, Object... values) {
		this.filed = field;
		this.type = type;
		if (values != null) {
			this.values.addAll(Arrays.asList(values));
		}
	}
}
