/*
 * Enum of timer condition rules; each constant carries a message key whose text is read from the
 * sys-lbpm-engine resources.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.util.ResourceUtil;

/***
 * <p>
 * 条件规则
 * </p>
 */
public enum TimerConditionRule {

	/**
	 * 超过
	 */
	EXCEED("lbpm.event.timer.rule.exceed");

	private final String messagKey;

	private TimerConditionRule(String messagKey) {
		this.messagKey = messagKey;
	}

	public final String getName() {
		return ResourceUtil.getString(messagKey, "sys-lbpm-engine");
	}

	/**
	 * Only code 1 maps to EXCEED; every other number returns null.
	 */
	public static TimerConditionRule valueOf(int value) {
		switch (value) {
		case 1:
			return EXCEED;
		}
		return null;
	}

}
