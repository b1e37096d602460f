package com.selnotix.kmss.util;

import java.util.HashMap;

/**
 * A map that creates a value of its element class for a key it does not hold yet, so that a
 * request parameter such as "attachmentForms.att1.fdKey" can be bound into a new entry.
 */
@SuppressWarnings("rawtypes")
public class AutoHashMap extends HashMap {

	private static final long serialVersionUID = 1L;

	private final Class elementClass;

	public AutoHashMap(Class elementClass) {
		this.elementClass = elementClass;
	}

	public Class getElementClass() {
		return elementClass;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object get(Object key) {
		Object value = super.get(key);
		if (value == null && !containsKey(key)) {
			try {
				value = elementClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot create " + elementClass.getName(), e);
			}
			put(key, value);
		}
		return value;
	}
}
