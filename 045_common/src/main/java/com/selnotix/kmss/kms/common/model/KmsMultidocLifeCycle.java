package com.selnotix.kmss.kms.common.model;

/**
 * 多文档知识生命周期跨模块流程项: a module's name, its document model and the model holding its
 * life cycle settings, read from the plug-in extensions.
 */
public class KmsMultidocLifeCycle {

	private String name;

	private String modelName;

	private String configModelName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getConfigModelName() {
		return configModelName;
	}

	public void setConfigModelName(String configModelName) {
		this.configModelName = configModelName;
	}
}
