package com.selnotix.kmss.common.convertor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form property -> model property name or IFormToModelConvertor, kept in the order of the puts.
 * A form property that is not in the map is copied to the model property of the same name; a
 * property registered with addNoConvertProperty is not copied at all.
 */
public class FormToModelPropertyMap {

	private Map<String, Object> propertyMap = new HashMap<String, Object>();

	private List<String> propertyList = new ArrayList<String>();

	public FormToModelPropertyMap put(String formProperty, String modelProperty) {
		return putValue(formProperty, modelProperty);
	}

	public FormToModelPropertyMap put(String formProperty,
			IFormToModelConvertor convertor) {
		return putValue(formProperty, convertor);
	}

	public FormToModelPropertyMap putAll(FormToModelPropertyMap map) {
		if (map != null) {
			for (String key : map.propertyList) {
				putValue(key, map.propertyMap.get(key));
			}
		}
		return this;
	}

	/**
	 * The property stays in the map with no value, so neither the map nor the same-name copy
	 * converts it.
	 */
	public FormToModelPropertyMap addNoConvertProperty(String formProperty) {
		return putValue(formProperty, null);
	}

	private FormToModelPropertyMap putValue(String key, Object value) {
		if (!propertyMap.containsKey(key)) {
			propertyList.add(key);
		}
		propertyMap.put(key, value);
		return this;
	}

	public Map getPropertyMap() {
		return propertyMap;
	}

	public List getPropertyList() {
		return propertyList;
	}
}
