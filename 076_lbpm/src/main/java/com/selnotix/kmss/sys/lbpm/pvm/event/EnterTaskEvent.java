/*
 * Payload-free event that is non-interrupting, allows taking transitions, and is not immediate.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

public class EnterTaskEvent extends EngineEvent {

	public EnterTaskEvent() {
		super(false, true);
		immediate = false;
	}
}
