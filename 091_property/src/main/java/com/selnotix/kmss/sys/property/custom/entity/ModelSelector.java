/*
 * Serializable holder for one persistent model in a selection list, filled by the custom field
 * service with its class name, dictionary message key, display name, and module bundle and module
 * name.
 */
package com.selnotix.kmss.sys.property.custom.entity;

import java.io.Serializable;

public class ModelSelector implements Serializable {
	private static final long serialVersionUID = 2457347271603950010L;

	private String modelName;

	/**
	 * Full dictionary message key, which may carry a bundle prefix before a colon.
	 */
	private String modleMessageKey;

	private String modelDispName;

	private String moduleName;

	/**
	 * Part of the message key before its first colon, or null when the key has no colon.
	 */
	private String moduleBundle;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModleMessageKey() {
		return modleMessageKey;
	}

	public void setModleMessageKey(String modleMessageKey) {
		this.modleMessageKey = modleMessageKey;
	}

	public String getModelDispName() {
		return modelDispName;
	}

	public void setModelDispName(String modelDispName) {
		this.modelDispName = modelDispName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getModuleBundle() {
		return moduleBundle;
	}

	public void setModuleBundle(String moduleBundle) {
		this.moduleBundle = moduleBundle;
	}

}
