package com.selnotix.kmss.sys.task.util;

/**
 * One axis of a statistics chart: its name, its type ("value" or "category") and, for a category
 * axis, its comma-separated labels.
 */
public class StatAxis {

	private final String name;

	private final String type;

	private final String data;

	public StatAxis(String name, String type, String data) {
		this.name = name;
		this.type = type;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
