package com.selnotix.kmss.sys.log.util.elastic;

import com.alibaba.fastjson.JSONObject;

/**
 * One clause of a search request body: by default {"queryName": {"name": value}}.
 */
public abstract class QueryBuilder {

	private String name;

	private Object value;

	public QueryBuilder(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The clause key, e.g. term or match.
	 */
	public abstract String getQueryName();

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public JSONObject getJson() {
		JSONObject field = new JSONObject();
		field.put(name, value);
		JSONObject r = new JSONObject();
		r.put(getQueryName(), field);
		return r;
	}
}
