/*
 * Carries one cell of a search result row: the property it shows, its text values, and two layout
 * counts. The constructor sets every field at once, and the setters can change any of them later.
 */
package com.selnotix.kmss.sys.search.rest.vo;

import java.util.List;

public class SearchColumnDataVO {
	private String property;

	private List<String> value;

	//列数据的合并行数
	private Integer rowSpan;

	//列数据占列数
	private Integer rowSize;

	/**
	 * The constructor takes rowSize before rowSpan, which is the reverse of the order the fields
	 * are declared in. Callers must pass them in this parameter order, or the two counts end up
	 * swapped.
	 */
	public SearchColumnDataVO(String property, List<String> value, Integer rowSize, Integer rowSpan) {
		this.property = property;
		this.value = value;
		this.rowSize = rowSize;
		this.rowSpan = rowSpan;
	}
	
	public List<String> getValue() {
		return value;
	}

	public void setValue(List<String> value) {
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}
	public Integer getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(Integer rowSpan) {
		this.rowSpan = rowSpan;
	}
	public Integer getRowSize() {
		return rowSize;
	}

	public void setRowSize(Integer rowSize) {
		this.rowSize = rowSize;
	}


}
