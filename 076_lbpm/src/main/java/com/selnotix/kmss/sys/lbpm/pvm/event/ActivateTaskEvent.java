/*
 * Payload-free event: non-interrupting, no transition taking, not immediate.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

public class ActivateTaskEvent extends EngineEvent {

	public ActivateTaskEvent() {
		super(false, false);
		immediate = false;
	}

}
