/*
 * Collects optional settings and a mapping and builds the create-index body, leaving out whichever
 * part was not set.
 */
package com.selnotix.elasticsearch.rest.index;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings and mapping of a new index.
 */
public class CreateIndexRequest {

	private Map<String, Object> settings;

	private Mapping mappings;

	public void setSettings(Map<String, Object> settings) {
		this.settings = settings;
	}

	public void setMappings(Mapping mappings) {
		this.mappings = mappings;
	}

	/**
	 * With neither part set, the body is an empty map and the index is created with server
	 * defaults.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (settings != null) {
			m.put("settings", settings);
		}
		if (mappings != null) {
			m.put("mappings", mappings.toMap());
		}
		return m;
	}
}
