/*
 * Holds one log entry for a process event: model name, process template ID, node names, event
 * type, name and listener, creator ID and name, creation time, and operation content as a JSON
 * string. The creator is stored as separate ID and name strings, not as a linked organisation
 * element. getToFormPropertyMap adds a datetime conversion for the creation time to the inherited
 * mappings. getFormClass names this class itself as the form type.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 流程事件日志
 */
public class LbpmEventsLog extends BaseModel {

	public LbpmEventsLog() {
	}

	private String fdModelName;

	private String fdProcessTemplateId;

	private String fdNodesName;

	private Date fdCreateTime;

	private String fdCreatorId;

	private String fdCreatorName;

	private String fdEventType;

	private String fdEventName;

	private String fdEventListener;

	// 操作内容(json)
	private String fdOperationContent;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdProcessTemplateId() {
		return fdProcessTemplateId;
	}

	public void setFdProcessTemplateId(String fdProcessTemplateId) {
		this.fdProcessTemplateId = fdProcessTemplateId;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public String getFdCreatorName() {
		return fdCreatorName;
	}

	public void setFdCreatorName(String fdCreatorName) {
		this.fdCreatorName = fdCreatorName;
	}

	public String getFdEventType() {
		return fdEventType;
	}

	public void setFdEventType(String fdEventType) {
		this.fdEventType = fdEventType;
	}

	public String getFdEventListener() {
		return fdEventListener;
	}

	public void setFdEventListener(String fdEventListener) {
		this.fdEventListener = fdEventListener;
	}

	public String getFdOperationContent() {
		return fdOperationContent;
	}

	public void setFdOperationContent(String fdOperationContent) {
		this.fdOperationContent = fdOperationContent;
	}

	public String getFdNodesName() {
		return fdNodesName;
	}

	public void setFdNodesName(String fdNodesName) {
		this.fdNodesName = fdNodesName;
	}

	public String getFdEventName() {
		return fdEventName;
	}

	public void setFdEventName(String fdEventName) {
		this.fdEventName = fdEventName;
	}

	/**
	 * Static, so it is built on the first getToFormPropertyMap call and reused by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The creation time keeps its own name on the form and is converted with the datetime
			// type. Every other field uses the inherited mappings.
			toFormPropertyMap.put("fdCreateTime", new ModelConvertor_Common("fdCreateTime")
					.setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getFormClass() {
		return LbpmEventsLog.class;
	}

}
