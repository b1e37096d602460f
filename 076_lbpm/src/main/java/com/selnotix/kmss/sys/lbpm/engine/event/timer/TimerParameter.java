/*
 * Holds the parsed settings of a timer event: the owning EventDefinition, a trigger value, the
 * TimerConditionRule, day/hour/minute offsets and a condition type key. The definition is fixed at
 * construction. The setters are protected, so only code in this package or a subclass fills the
 * other fields.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;

public class TimerParameter {

	private EventDefinition definition;

	private String trigger;

	private TimerConditionRule conditionRule;

	/**
	 * Timer offsets in days, hours and minutes; each stays 0 until it is set.
	 */
	private int ruleDay;
	private int ruleHour;
	private int ruleMinute;

	private String conditionType;

	public TimerParameter(EventDefinition definition) {
		this.definition = definition;
	}

	public EventDefinition getDefinition() {
		return definition;
	}

	public String getTrigger() {
		return trigger;
	}

	protected void setTrigger(String trigger) {
		this.trigger = trigger;
	}

	public TimerConditionRule getConditionRule() {
		return conditionRule;
	}

	protected void setConditionRule(TimerConditionRule conditionRule) {
		this.conditionRule = conditionRule;
	}

	public int getRuleDay() {
		return ruleDay;
	}

	protected void setRuleDay(int ruleDay) {
		this.ruleDay = ruleDay;
	}

	public int getRuleHour() {
		return ruleHour;
	}

	protected void setRuleHour(int ruleHour) {
		this.ruleHour = ruleHour;
	}

	public int getRuleMinute() {
		return ruleMinute;
	}

	protected void setRuleMinute(int ruleMinute) {
		this.ruleMinute = ruleMinute;
	}

	public String getConditionType() {
		return conditionType;
	}

	protected void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

}
