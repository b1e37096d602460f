/*
 * Event for a finished task that lists the activities to go to next, either one activity given
 * directly or the destination of each transition passed in, kept in list order. It is
 * non-interrupting, allows taking transitions, and is not immediate.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;

import java.util.ArrayList;
import java.util.List;

public class EndedTaskEvent extends EngineEvent {

	private final List<Activity> nextActivities = new ArrayList<Activity>();

	public EndedTaskEvent(Activity nextActivity) {
		super(false, true);
		immediate = false;
		nextActivities.add(nextActivity);
	}

	public EndedTaskEvent(List<? extends Transition> lines) {
		super(false, true);
		immediate = false;
		intActivities(lines);
	}

	private void intActivities(List<? extends Transition> lines) {
		for (Transition line : lines) {
			nextActivities.add(line.getDestination());
		}
	}

	public Activity getNextActivity() {

		// Throws IndexOutOfBoundsException when the event was built from an empty transition list.
		return nextActivities.get(0);

	}

	public List<Activity> getNextActivities() {
		return nextActivities;
	}

}
