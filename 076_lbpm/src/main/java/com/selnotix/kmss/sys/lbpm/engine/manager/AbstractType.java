package com.selnotix.kmss.sys.lbpm.engine.manager;

/**
 * A registered type, keyed by its type name and the model name it applies to ("*" for all
 * models; a model name matches by prefix).
 */
public abstract class AbstractType {

	private final String type;

	private final String modelName;

	public AbstractType(String type, String modelName) {
		this.type = type;
		this.modelName = modelName == null ? "*" : modelName;
	}

	public String getType() {
		return type;
	}

	public String getModelName() {
		return modelName;
	}
}
