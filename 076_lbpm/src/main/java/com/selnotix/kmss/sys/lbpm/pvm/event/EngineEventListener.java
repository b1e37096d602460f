/*
 * Callback invoked with the event execution; it may throw any checked exception.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

import java.util.EventListener;

public interface EngineEventListener extends EventListener {

	void notify(EventExecution eventExecution) throws Exception;

}
