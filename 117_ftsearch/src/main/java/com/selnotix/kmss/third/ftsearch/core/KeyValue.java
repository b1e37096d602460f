package com.selnotix.kmss.third.ftsearch.core;

/**
 * A configured item: its key, display name and value (e.g. a date period or a range "low,high").
 */
public class KeyValue extends AbstractDTO {

	private String key;

	private String name;

	private String value;

	private static final long serialVersionUID = 1L;

	public KeyValue() {
	}

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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
