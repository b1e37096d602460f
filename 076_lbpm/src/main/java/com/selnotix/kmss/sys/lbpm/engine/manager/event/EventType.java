/*
 * Describes one registrable kind of event, holding a message key, the monitor class names it
 * listens under, an optional provider and trigger, a BPMN type, a condition page, a description
 * and a display flag. Type code and model name go to AbstractType through the constructor.
 * EventTypeManager reads the monitors and model name to index the type, and reads the provider to
 * decide which node types it binds to.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractType;

import java.util.Collection;

public class EventType extends AbstractType {

	private String messageKey;

	public EventType(String type, String messageKey, String modelName) {
		super(type, modelName);
		this.messageKey = messageKey;
	}

	public String getMessageKey() {
		return messageKey;
	}

	/**
	 * Must be non-null before EventTypeManager.addType, which loops over it; each entry becomes a
	 * "monitor#model" scope key.
	 */
	private Collection<String> monitors;

	/** 作用域（监测器）*/
	public Collection<String> getMonitors() {
		return monitors;
	}

	public void setMonitors(Collection<String> monitors) {
		this.monitors = monitors;
	}

	/**
	 * When null, EventTypeManager.bindRelation binds this type to every registered node type.
	 */
	private IEventProvider provider;

	public IEventProvider getProvider() {
		return provider;
	}

	public void setProvider(IEventProvider provider) {
		this.provider = provider;
	}

	private IEventTrigger trigger;

	public IEventTrigger getTrigger() {
		return trigger;
	}

	public void setTrigger(IEventTrigger trigger) {
		this.trigger = trigger;
	}

	private String bpmnType;

	// BPMN事件类型
	public String getBpmnType() {
		return bpmnType;
	}

	public void setBpmnType(String bpmnType) {
		this.bpmnType = bpmnType;
	}

	private String conditionJsp;

	/** 事件条件填写页面 */
	public String getConditionJsp() {
		return conditionJsp;
	}

	public void setConditionJsp(String conditionJsp) {
		this.conditionJsp = conditionJsp;
	}

	private String description;

	/** 事件描述信息 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Defaults to false, so the type is left out of every EventTypeManager selection list until it
	 * is set.
	 */
	private boolean display;

	/** <p>是否在事件选择中显示</p> */
	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}
}
