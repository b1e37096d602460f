package com.selnotix.kmss.common.dto;

import java.lang.annotation.ElementType;

/**
 * An extension of an extension point as the cloud discovery service lists it: its module, the
 * short name of the class that implements it, its configuration and what it is declared on.
 */
public class ExtensionImpl {

	private String module;

	private String refName;

	private Object config;

	private ElementType elementType;

	/** the extension's id: its implementing class's short name */
	public String getId() {
		return refName;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getRefName() {
		return refName;
	}

	public void setRefName(String refName) {
		this.refName = refName;
	}

	public Object getConfig() {
		return config;
	}

	public void setConfig(Object config) {
		this.config = config;
	}

	public ElementType getElementType() {
		return elementType;
	}

	public void setElementType(ElementType elementType) {
		this.elementType = elementType;
	}
}
