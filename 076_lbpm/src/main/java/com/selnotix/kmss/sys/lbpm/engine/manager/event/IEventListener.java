/*
 * Callback run for an event, given the execution context and the condition string.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

public interface IEventListener {

	void handleEvent(EventExecutionContext context, String condition)
			throws Exception;

}
