/*
 * Contract for dispatching an event execution to the listeners of a given element, and for
 * subscribing with a startup context.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;

public interface EngineEventMulticaster {

	void notify(EventExecution eventExecution, ObservableElement element)
			throws Exception;

	void subscribe(EventExecution eventExecution,Parameters startupContext) throws Exception;

}
