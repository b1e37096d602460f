package com.selnotix.kmss.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the values of a model's custom properties, by property name (Hibernate reaches them
 * through the custom property accessor).
 */
public class CustomPropList implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> customPropMap = new HashMap<String, Object>();

	public Map<String, Object> getCustomPropMap() {
		return customPropMap;
	}

	public void setCustomPropMap(Map<String, Object> customPropMap) {
		this.customPropMap = customPropMap == null ? new HashMap<String, Object>() : customPropMap;
	}
}
