/*
 * Carries the inputs of one change log translation: the change entry and its attribute
 * configuration, plus an optional model name, key, definition id, and old and new definition
 * infos. AbstractLbpmAttrTranslator reads only the change entry and configuration. A context built
 * with the two-string constructor therefore has both of these null until the setters fill them.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;

import net.sf.json.JSONObject;

public class LbpmChangeLogTranslateContext {
	/**
	 * 日志对象
	 */
	private JSONObject changeLog;
	/**
	 * 日志对象属性配置
	 */
	private JSONObject attrConfig;

	/**
	 * 解析用户修改属性的时候，如果没有具体的值或者只显示比较结果，则用该属性保存流程定义元素类型，目前限定为Node
	 */
	private String fdModelName;
	
	
	private String fdKey;

	private String definitionId;

	/**
	 * The old and new definition infos can only be set after construction, because no constructor
	 * takes them.
	 */
	private ProcessDefinitionInfo oldProcessDefinitionInfo;

	private ProcessDefinitionInfo newProcessDefinitionInfo;

	/**
	 * Leaves fdModelName, fdKey, definitionId and both definition infos null.
	 */
	public LbpmChangeLogTranslateContext(JSONObject changeLog,JSONObject attrConfig) {
		this.changeLog = changeLog;
		this.attrConfig = attrConfig;
	}

	/**
	 * Adds the model name and key; definitionId and both definition infos stay null.
	 */
	public LbpmChangeLogTranslateContext(JSONObject changeLog,JSONObject attrConfig,String fdModelName, String fdKey) {
		this.changeLog = changeLog;
		this.attrConfig = attrConfig;
		this.fdModelName = fdModelName;
		this.fdKey = fdKey;
	}

	public LbpmChangeLogTranslateContext(String fdModelName, String fdKey) {
		this.fdModelName = fdModelName;
		this.fdKey = fdKey;
	}

	/**
	 * @return the changeLog
	 */
	public JSONObject getChangeLog() {
		return changeLog;
	}

	/**
	 * @param changeLog the changeLog to set
	 */
	public void setChangeLog(JSONObject changeLog) {
		this.changeLog = changeLog;
	}

	/**
	 * @return the attrConfig
	 */
	public JSONObject getAttrConfig() {
		return attrConfig;
	}

	/**
	 * @param attrConfig the attrConfig to set
	 */
	public void setAttrConfig(JSONObject attrConfig) {
		this.attrConfig = attrConfig;
	}

	/**
	 * @return the fdModelName
	 */
	public String getFdModelName() {
		return fdModelName;
	}



	/**
	 * @param fdModelName the fdModelName to set
	 */
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}



	/**
	 * @return the fdKey
	 */
	public String getFdKey() {
		return fdKey;
	}

	/**
	 * @param fdKey the fdKey to set
	 */
	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getDefinitionId() {
		return definitionId;
	}

	public void setDefinitionId(String definitionId) {
		this.definitionId = definitionId;
	}

	public ProcessDefinitionInfo getOldProcessDefinitionInfo() {
		return oldProcessDefinitionInfo;
	}

	public void setOldProcessDefinitionInfo(ProcessDefinitionInfo oldProcessDefinitionInfo) {
		this.oldProcessDefinitionInfo = oldProcessDefinitionInfo;
	}

	public ProcessDefinitionInfo getNewProcessDefinitionInfo() {
		return newProcessDefinitionInfo;
	}

	public void setNewProcessDefinitionInfo(ProcessDefinitionInfo newProcessDefinitionInfo) {
		this.newProcessDefinitionInfo = newProcessDefinitionInfo;
	}

	@Override
	public String toString() {
		// The text leaves out both definition infos and labels the class LbpmLogTranslateContext.
		return "LbpmLogTranslateContext [changeLog=" + changeLog + ", attrConfig=" + attrConfig + ", fdModelName="
				+ fdModelName + ", definitionId=" + definitionId + ", fdKey=" + fdKey + "]";
	}

	
	
}
