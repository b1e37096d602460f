package com.selnotix.kmss.sys.attachment.plugin;


/**
 * A module that manages the history versions of its attachments itself.
 */
public class HistoryVersionPluginData {


	private String modelName;

	private String key;

	private String name;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
