package com.selnotix.kmss.sys.restservice.client.util;

import java.beans.Introspector;

/**
 * Ids and names of the design elements (modules, extensions, remote APIs) that an application
 * reports to the discovery center: the id of an element is its type and its names joined by ":".
 */
public class PersistentUtil {

	public enum ElementType {
		MetaModule, Extension, RemoteApi
	}

	/** e.g. toId(ElementType.Extension, "point", "ext") gives "Extension:point:ext" */
	public static String toId(ElementType type, String... names) {
		StringBuilder id = new StringBuilder(type.name());
		for (String name : names) {
			id.append(':').append(name);
		}
		return id.toString();
	}

	/** the bean name of the class: its simple name with a small first letter */
	public static String shortName(String className) {
		return Introspector.decapitalize(className.substring(className.lastIndexOf('.') + 1));
	}
}
