package com.selnotix.kmss.common.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * A remote API as the cloud discovery service lists it: the class that serves it, its module,
 * its URL and the interfaces it implements (each with its properties).
 */
public class RemoteApi {

	private String className;

	private String module;

	private String path;

	private Map<String, Map<String, String>> interfaces = new HashMap<String, Map<String, String>>();

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Map<String, Map<String, String>> getInterfaces() {
		return interfaces;
	}

	public void setInterfaces(Map<String, Map<String, String>> interfaces) {
		this.interfaces = interfaces;
	}
}
