/*
 * Plain bean of three string properties (application name, name and label) for a module; each
 * setter stores its value as given, null included.
 */
package com.selnotix.kmss.common.dto;

/**
 * A module as the cloud discovery service lists it.
 */
public class MetaModuleImpl {

	private String appName;

	private String name;

	private String label;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
