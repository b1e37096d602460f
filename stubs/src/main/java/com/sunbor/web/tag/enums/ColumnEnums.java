package com.sunbor.web.tag.enums;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the sunbor tag library's enum set: the enum types by name.
 */
public class ColumnEnums implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Type> types = new LinkedHashMap<String, Type>();

	/** the type with the name, or null */
	public Type findType(String name) {
		return types.get(name);
	}

	/** adds the type; a later type of the same name replaces the earlier one */
	public void addType(Type type) {
		types.put(type.getName(), type);
	}

	public Collection<Type> getTypes() {
		return types.values();
	}
}
