package com.selnotix.elasticsearch.rest.query;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One clause of the Elasticsearch query DSL; toMap gives its JSON form, e.g.
 * {"term":{"docType":{"value":"doc"}}}.
 */
public abstract class Query {

	protected Float boost;

	public Query boost(float boost) {
		this.boost = boost;
		return this;
	}

	public abstract Map<String, Object> toMap();

	/** The JSON body of the clause: name -> its settings. */
	protected static Map<String, Object> clause(String name, Object body) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(name, body);
		return m;
	}

	/** The settings of a clause on one field: field -> settings. */
	protected static Map<String, Object> onField(String field, Map<String, Object> settings) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(field, settings);
		return m;
	}

	protected Map<String, Object> settings() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (boost != null) {
			m.put("boost", boost);
		}
		return m;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(toMap());
	}
}
