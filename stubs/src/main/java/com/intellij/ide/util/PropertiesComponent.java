/*
 * Stand-in for the IntelliJ platform API (not on Maven Central; the IDE itself is the host of this
 * plug-in): only the members this project calls.
 */
package com.intellij.ide.util;

import java.util.prefs.Preferences;

import com.intellij.openapi.project.Project;

/**
 * Simple settings kept per project between sessions (in the user's Java preferences, one node per
 * project folder).
 */
public class PropertiesComponent {

	private final Preferences node;

	private PropertiesComponent(Preferences node) {
		this.node = node;
	}

	public static PropertiesComponent getInstance(Project project) {
		String key = Integer.toHexString(String.valueOf(project.getBasePath()).hashCode());
		return new PropertiesComponent(Preferences.userNodeForPackage(PropertiesComponent.class).node(key));
	}

	/** The stored value, or null when none is stored. */
	public String getValue(String name) {
		return node.get(name, null);
	}

	/** Stores the value; null removes it. */
	public void setValue(String name, String value) {
		if (value == null) {
			node.remove(name);
		} else {
			node.put(name, value);
		}
	}
}
