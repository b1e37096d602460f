/*
 * Payload-free event that allows taking transitions and is not immediate.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

public class ProcessStartEvent extends EngineEvent {

	public ProcessStartEvent() {
		super(false, true);
		this.immediate = false;
	}
}
