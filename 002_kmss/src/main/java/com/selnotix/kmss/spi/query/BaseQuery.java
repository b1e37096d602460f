package com.selnotix.kmss.spi.query;

import java.util.ArrayList;
import java.util.List;

/**
 * One condition of a query: a field, an operator and its right-hand values.
 */
public abstract class BaseQuery {

	protected String filed;

	protected SearchType type;

	protected List<Object> values = new ArrayList<Object>();

	/** the field the condition is on */
	public String getFiled() {
		return filed;
	}

	public SearchType getType() {
		return type;
	}

	public List getValues() {
		return values;
	}
}
