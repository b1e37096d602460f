/*
 * Trigger for intermediate events: isTriggeringEvent checks the execution context against the
 * condition list and the event definition to decide whether the event fires.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;

import java.util.List;

public interface IntermediateEventTrigger extends IEventTrigger {

	/**
	 * 判断当前事件是否被触发
	 *
	 * @param context
	 * @param conditions
	 * @return
	 */
	boolean isTriggeringEvent(EventExecutionContext context,
			List<String> conditions, EventDefinition definition);

}
