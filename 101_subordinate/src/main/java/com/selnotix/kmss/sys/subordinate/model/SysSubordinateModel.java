package com.selnotix.kmss.sys.subordinate.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A model (class name) whose records a leader may see of his subordinates, with the message key
 * of its name.
 */
public class SysSubordinateModel extends BaseModel {

	private String modelName;

	private String messageKey;

	public SysSubordinateModel() {
	}

	public SysSubordinateModel(String modelName, String messageKey) {
		this.modelName = modelName;
		this.messageKey = messageKey;
	}

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
}
