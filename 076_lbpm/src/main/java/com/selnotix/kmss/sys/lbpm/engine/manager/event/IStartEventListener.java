/*
 * Callback for start events, given a start context and the condition string.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

public interface IStartEventListener {

	void handleEvent(StartEventContext context, String condition)
			throws Exception;

}
