/*
 * Engine event fired by the quartz operation. It carries either an event definition or a listener
 * id, never both: each constructor sets one and leaves the other null.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

public class LbpmQuartzOperationEvent extends EngineEvent {

	private EventDefinition eventDefinition;

	private String listenerId;

	public EventDefinition getEventDefinition() {
		return eventDefinition;
	}

	public String getListenerId() {
		return listenerId;
	}

	public LbpmQuartzOperationEvent(EventDefinition event) {
		super(false, false);
		this.eventDefinition = event;
	}

	public LbpmQuartzOperationEvent(String listenerId) {
		super(false, false);
		this.listenerId = listenerId;
	}
}
