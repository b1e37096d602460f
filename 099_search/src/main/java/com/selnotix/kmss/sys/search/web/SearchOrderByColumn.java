/*
 * Holds one sort column: a dictionary property and the table name of its model, combined into a
 * qualified column name.
 */
package com.selnotix.kmss.sys.search.web;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;

public class SearchOrderByColumn {

	public SearchOrderByColumn() {
	}

	public SearchOrderByColumn(SysDictCommonProperty property, String tableName) {
		this.tableName = tableName;
		this.property = property;
	}

	private String tableName;

	private SysDictCommonProperty property;

	public SysDictCommonProperty getProperty() {
		return property;
	}

	public String getMessageKey() {
		return property.getMessageKey();
	}

	/**
	 * Only complex properties can be calculated; all others return false.
	 */
	public boolean isCalculated() {
		if (property instanceof SysDictComplexProperty) {
			return ((SysDictComplexProperty) property).isCalculated();
		}
		return false;
	}

	/**
	 * Example: table "t" and property "fdName" give "t.fdName".
	 */
	public String getName() {
		return tableName + "." + property.getName();
	}
}
