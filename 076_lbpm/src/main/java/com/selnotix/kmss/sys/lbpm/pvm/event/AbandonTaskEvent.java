/*
 * Event carrying the activity to move to next and the task that triggered it; it is
 * non-interrupting, does not allow taking transitions, and is not immediate.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;

public class AbandonTaskEvent extends EngineEvent {

	private Activity nextActivity;

	private Task trigger;

	public AbandonTaskEvent(Activity nextActivity, Task trigger) {
		super(false, false);
		immediate = false;
		this.nextActivity = nextActivity;
		this.trigger = trigger;
	}

	public Activity getNextActivity() {
		return nextActivity;
	}

	public Task getTrigger() {
		return trigger;
	}

}
