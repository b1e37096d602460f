package com.selnotix.kmss.common.convertor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model property (a path such as docCreator.fdName is allowed) -> form property name or
 * IModelToFormConvertor, kept in the order of the puts. A model property that is not in the map
 * is copied to the form property of the same name; one registered with addNoConvertProperty is
 * not copied at all.
 */
public class ModelToFormPropertyMap {

	private Map<String, Object> propertyMap = new HashMap<String, Object>();

	private List<String> propertyList = new ArrayList<String>();

	public ModelToFormPropertyMap put(String modelProperty, String formProperty) {
		return putValue(modelProperty, formProperty);
	}

	public ModelToFormPropertyMap put(String modelProperty,
			IModelToFormConvertor convertor) {
		return putValue(modelProperty, convertor);
	}

	public ModelToFormPropertyMap putAll(ModelToFormPropertyMap map) {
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
	public ModelToFormPropertyMap addNoConvertProperty(String modelProperty) {
		return putValue(modelProperty, null);
	}

	private ModelToFormPropertyMap putValue(String key, Object value) {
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
