/*
 * Plain name/value pair for one selectable option of a filter item; the no-argument constructor
 * leaves both fields null until the setters fill them.
 */
package com.selnotix.kmss.sys.property.filter;

/**
 * 描述：筛选项的一个选项(显示名称与值)
 */
public class FilterOption {

	private String name;

	private String value;

	public FilterOption() {
	}

	public FilterOption(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
