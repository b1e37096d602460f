/*
 * Bean for one module row with its system id. The package-private fields can be reached directly
 * from this package, and strings stay null until set.
 */
package com.selnotix.kmss.third.intell.model;

/**
 * One module sent in a ModelRequest: its name, description, access url and whether categories hang under it.
 */
public class ModelInfoModel {
	String systemId;
	String modelName;
	String modelDesc;
	String modelUrl;
	/**
	 * Primitive flag: false unless set, exposed as property hasChild through isHasChild.
	 */
	boolean hasChild;

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelDesc() {
		return modelDesc;
	}

	public void setModelDesc(String modelDesc) {
		this.modelDesc = modelDesc;
	}

	public String getModelUrl() {
		return modelUrl;
	}

	public void setModelUrl(String modelUrl) {
		this.modelUrl = modelUrl;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
}
