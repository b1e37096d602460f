/*
 * Collects the parts of an index template and builds the PUT _template body, including only the
 * parts that were set.
 */
package com.selnotix.elasticsearch.rest.index;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An index template: the index name patterns it applies to, its order, settings and mapping.
 */
public class CreateTemplateRequest {

	private Map<String, Object> settings;

	private List<String> indexPatterns;

	/**
	 * Boxed, so an unset order can be told apart from 0 and left out of the body.
	 */
	private Integer order;

	private TemplateMapping mappings;

	public void setSettings(Map<String, Object> settings) {
		this.settings = settings;
	}

	public void setIndexPatterns(List<String> indexPatterns) {
		this.indexPatterns = indexPatterns;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setMappings(TemplateMapping mappings) {
		this.mappings = mappings;
	}

	public Map<String, Object> toMap() {
		// LinkedHashMap keeps insertion order, so the JSON lists index_patterns, order, settings
		// and mappings in that order.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (indexPatterns != null) {
			m.put("index_patterns", indexPatterns);
		}
		if (order != null) {
			m.put("order", order);
		}
		if (settings != null) {
			m.put("settings", settings);
		}
		// The mapping is turned into a map by TemplateMapping.toMap only when one was set.
		if (mappings != null) {
			m.put("mappings", mappings.toMap());
		}
		return m;
	}
}
