package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A key of an imported reference property: the property of the referenced model that locates the
 * record (such as fdName).
 */
public class ModelingImportKey extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private ModelingImportProperty property;

	private ModelingImportConfig config;

	public ModelingImportKey() {
		super();
	}

	public ModelingImportKey(String fdName) {
		super();
		this.fdName = fdName;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public ModelingImportProperty getProperty() {
		return property;
	}

	public void setProperty(ModelingImportProperty property) {
		this.property = property;
	}

	public ModelingImportConfig getConfig() {
		return config;
	}

	public void setConfig(ModelingImportConfig config) {
		this.config = config;
	}

	/**
	 * Edited inside the config's form; a key has no form of its own.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
