/*
 * One column of a search result: property name, type, label, column name and whether it is
 * calculated. The values are set only in the constructor and read through getters.
 */
package com.selnotix.kmss.sys.search.rest.vo;

/**
 * 搜索结果的一列：属性名、类型、显示名、列名与是否为计算列。
 */
public class SearchColumnVO {

	private String name;

	private String type;

	private String label;

	private String columnName;

	private boolean calculated;

	public SearchColumnVO(String name, String type, String label, String columnName,
			boolean calculated) {
		this.name = name;
		this.type = type;
		this.label = label;
		this.columnName = columnName;
		this.calculated = calculated;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getLabel() {
		return label;
	}

	public String getColumnName() {
		return columnName;
	}

	public boolean isCalculated() {
		return calculated;
	}
}
