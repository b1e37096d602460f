package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractType;

import java.util.Collection;

/**
 * Timer trigger condition type for a model; messageKey resolves to its display name, and
 * eventTypes are sent comma-joined by EventConditionProvider.
 */
public class ConditionType extends AbstractType {

	private String messageKey;

	private Collection<String> eventTypes;

	private TimerCondition condition;

	public ConditionType(String type, String modelName) {
		super(type, modelName);
	}

	/**
	 * @return the messageKey
	 */
	public String getMessageKey() {
		return messageKey;
	}

	/**
	 * @param messageKey
	 *            the messageKey to set
	 */
	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	/**
	 * @return the eventTypes
	 */
	public Collection<String> getEventTypes() {
		return eventTypes;
	}

	/**
	 * @param eventTypes
	 *            the eventTypes to set
	 */
	public void setEventTypes(Collection<String> eventTypes) {
		this.eventTypes = eventTypes;
	}

	/**
	 * @return the condition
	 */
	public TimerCondition getCondition() {
		return condition;
	}

	/**
	 * @param condition
	 *            the condition to set
	 */
	public void setCondition(TimerCondition condition) {
		this.condition = condition;
	}

}
