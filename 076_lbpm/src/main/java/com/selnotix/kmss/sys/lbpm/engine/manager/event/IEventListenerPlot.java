/*
 * Lets a listener decide, per context, whether it may rerun after an error.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

public interface IEventListenerPlot {
	boolean canRerunIfError(EventExecutionContext context);
}
