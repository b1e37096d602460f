/*
 * Eager singleton registry of timer trigger condition types; getTypeName supplies the display
 * label for the type kind.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractTypeManager;

public class ConditionTypeManager extends AbstractTypeManager<ConditionType> {
	private static final ConditionTypeManager instance = new ConditionTypeManager();

	public static ConditionTypeManager getInstance() {
		return instance;
	}

	private ConditionTypeManager() {
	}

	@Override
	protected String getTypeName() {
		return "定时器触发条件类型";
	}

}
