/*
 * Describes full-text search for one model: its message key, boost, time field and query text. It
 * also holds lists of indexed fields and attachments, which grow through the add methods.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SysCfgFtSearch implements Serializable{

	private String messageKey;
	private String modelName;
	/**
	 * The boost is kept as a string and is not parsed here.
	 */
	private String boost;
	private String timeField;
	private String hsql;
	
	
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
	public void setBoost(String boost) {
		this.boost = boost;
	}
	
	
	public String getBoost() {
		return boost;
	}
	
	public void setTimeField(String timeField) {
		this.timeField = timeField;
	}
	public String getTimeField() {
		return timeField;
	}
	public void setHsql(String hsql) {
		this.hsql = hsql;
	}
	
	public String getHsql() {
		return hsql;
	}
	
	/**
	 * A raw list returned live by its getter. The add method appends without checking for null or
	 * duplicates, and attachments work the same way.
	 */
	private List luceneFields=new ArrayList();
	public List getLuceneFields() {
		return luceneFields;
	}
	public void addLuceneField(SysCfgFtSearchField Field) {
		luceneFields.add(Field);
	}
	
	private List attachments=new ArrayList();
	public List getAttachments() {
		return attachments;
	}
	
	public void addAttachment(SysCfgFtSearchAttachment attachment) {
		attachments.add(attachment);
	}
	
}
