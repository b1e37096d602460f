/*
 * Extends the index mapping body with a "dynamic_templates" list. Each element of the list is a
 * map from template names to DynamicTemplates, and each template is turned into its map form in
 * the same order. When no list is set, the output equals the plain mapping's.
 */
package com.selnotix.elasticsearch.rest.index;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mapping of an index template, with its dynamic templates.
 */
public class TemplateMapping extends Mapping {

	private List<Map<String, DynamicTemplates>> dynamicTemplates;

	public void setDynamicTemplates(List<Map<String, DynamicTemplates>> dynamicTemplates) {
		this.dynamicTemplates = dynamicTemplates;
	}

	@Override
	public Map<String, Object> toMap() {
		// Starts from the base body, so _source and properties come before dynamic_templates.
		Map<String, Object> m = super.toMap();
		if (dynamicTemplates != null) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, DynamicTemplates> named : dynamicTemplates) {
				Map<String, Object> n = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, DynamicTemplates> e : named.entrySet()) {
					n.put(e.getKey(), e.getValue().toMap());
				}
				list.add(n);
			}
			m.put("dynamic_templates", list);
		}
		return m;
	}
}
