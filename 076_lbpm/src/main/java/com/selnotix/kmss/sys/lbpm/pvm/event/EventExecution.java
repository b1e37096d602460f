/*
 * Execution view given to event listeners: source task, event, and leaving by default transition,
 * transition id or transition object.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.execution.OpenExecution;

public interface EventExecution extends OpenExecution {
	Task getEventSource();

	EngineEvent getEvent();

	void takeDefaultTransition();

	void take(String lineId);

	void take(Transition nextLine);

}
