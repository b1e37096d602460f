package com.selnotix.elasticsearch.rest.index;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dynamic template: fields whose name matches the pattern get the mapping.
 */
public class DynamicTemplates {

	private String match;

	private Mapping.Field mapping;

	public void setMatch(String match) {
		this.match = match;
	}

	public void setMapping(Mapping.Field mapping) {
		this.mapping = mapping;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("match", match);
		m.put("mapping", mapping == null ? new LinkedHashMap<String, Object>() : mapping.toMap());
		return m;
	}
}
