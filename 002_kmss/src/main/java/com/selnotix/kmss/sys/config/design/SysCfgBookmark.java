/*
 * A serializable holder for a bookmark's message key, model name, time field and where block, each
 * read and written only through plain getters and setters.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

public class SysCfgBookmark implements Serializable{

	private String messageKey;
	private String modelName;
	private String timeField;
	
	public String getMessageKey() {
		return messageKey;
	}
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getModelName() {
		return modelName;
	}
	public void setTimeField(String timeField) {
		this.timeField = timeField;
	}
	
	public String getTimeField() {
		return timeField;
	}
	
	
	/**
	 * Public as well as exposed through accessors, so it can be set directly without calling the
	 * setter.
	 */
	public String whereBlock;

	public String getWhereBlock() {
		return whereBlock;
	}

	public void setWhereBlock(String whereBlock) {
		this.whereBlock = whereBlock;
	}
	
	
}
